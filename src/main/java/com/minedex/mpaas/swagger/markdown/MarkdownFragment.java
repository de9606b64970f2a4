/*
 * Base for Markdown pages: each subclass's markup calls the helpers below to append into one
 * shared StringBuffer and then returns content(). The helpers return this so calls can be chained,
 * and every line break is CRLF. save2File writes whatever has built up so far, so markup must run
 * before it.
 */
package com.minedex.mpaas.swagger.markdown;

import com.minedex.mpaas.swagger.exception.S2dException;

import java.io.File;
import java.io.FileOutputStream;

public abstract class MarkdownFragment {
    /**
     * Grows for the life of the instance and nothing clears it, so each markup call adds to the
     * earlier output.
     */
    protected StringBuffer content;
    public MarkdownFragment(){
        content = new StringBuffer();
    }
    public abstract String markup();
    public String f(String format,Object... params){
        return String.format(format,params);
    }
    public MarkdownFragment title(String title){
        return title("#",title);
    }
    public MarkdownFragment title(String level,String title){
        this.append(level);
        this.append(" ");
        this.append(title);
        this.doubleLine();
        return this;
    }

    /**
     * Builds a prefix of level hashes, e.g. level 3 gives "### title"; a zero or negative level
     * gives an empty prefix, so the output starts with a space.
     */
    public MarkdownFragment title(int level,String title){
        String s = "";
        for(int i=0;i<level;i++){
            s += "#";
        }
        return title(s,title);
    }
    public MarkdownFragment docTopTitle(String title){
        this.append("> ###### ");
        this.append(title);
        this.doubleLine();
        return this;
    }
    public MarkdownFragment docSubTitle(String title){
        this.append("- ##### ");
        this.append(title);
        this.doubleLine();
        return this;
    }
    /**
     * Writes each header cell followed by a pipe, then a "---|" separator per column, e.g.
     * ("Name","Type") gives "Name|Type|" and then "---|---|".
     */
    public MarkdownFragment tableHeader(String ... title){
        for(String s : title){
            this.append(s);
            this.append("|");
        }
        this.line();
        for(String s : title){
            this.append("---");
            this.append("|");
        }
        this.line();
        return this;
    }
    public MarkdownFragment tableRow(String ... title){
        for(String s : title){
            // A null cell becomes empty, so the row keeps the same column count as the header.
            this.append(s == null ? "":s);
            this.append("|");
        }
        this.line();
        return this;
    }
    public MarkdownFragment bold(String content){
        this.append(f("***%s***",content));
        this.doubleLine();
        return this;
    }
    public MarkdownFragment highlight(String language,String content){
        this.append("```");
        this.append(language);
        this.line();
        this.append(content);
        this.line();
        this.append("```");
        this.doubleLine();
        return this;
    }
    public MarkdownFragment link(String desc,String url){
        this.append("[%s](%s)",desc,url);
        this.line();
        return this;
    }
    public MarkdownFragment list(String item){
        this.append("- ");
        this.append(item);
        this.line();
        return this;
    }
    public MarkdownFragment quote(String item){
        this.append("> ");
        this.append(item);
        this.line();
        return this;
    }
    public MarkdownFragment image(String src){
        return this.append("![logo](%s)",src);
    }
    public MarkdownFragment nav(String title){
        // list adds one break and this adds a second, leaving a blank line after the top-level
        // entry.
        this.list(title);
        this.line();
        return this;
    }
    public MarkdownFragment navLink(String title,String href){
        this.append(" - [%s](%s)",title,href);
        this.line();
        return this;
    }
    public MarkdownFragment append(String format,Object ... params){
        // With no params the text is appended as it is, so a percent sign in plain text is not
        // read as a format specifier.
        if(params == null || params.length ==0){
            content.append(format);
        }else{
            content.append(f(format,params));
        }
        return this;
    }
    public MarkdownFragment line(){
        return this.line(1);
    }
    public MarkdownFragment doubleLine(){
        return this.line(2);
    }
    public MarkdownFragment line(int number){
        for(int i=0;i<number;i++){
            content.append("\r\n");
        }
        return this;
    }
    public String content(){
        return content.toString();
    }
    public void save2File(String file){
        /* 初始化文件 */
        File f = new File(file);
        // Parent directories are created first; a bare file name has no parent and resolves
        // against the working directory.
        if (f.getParent() != null) {
            File path = new File(f.getParent());
            path.mkdirs();
        }
        try {
            if (!f.exists() || !f.isFile()) {
                f.createNewFile();
            }
            // false opens the file in overwrite mode, which replaces any earlier content; the text
            // is written as UTF-8 bytes, and any I/O failure is rethrown as S2dException.
            FileOutputStream fout = new FileOutputStream(f, false);
            fout.write(this.content().getBytes("UTF-8"));
            fout.close();
        }catch(Exception e){
            throw new S2dException(e);
        }
    }
}
