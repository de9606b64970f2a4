/*
 * Turns a Swagger 2 JSON spec, read from a URL or a file, into a docsify markdown site, and can
 * optionally upload it. generateDocument drives the whole run: it parses definitions, tags, paths
 * and info into a Document, and assigns navigation ids. It then writes the sidebar, cover,
 * per-group and per-operation pages, README, index.html and static assets into the save directory.
 * The order matters because the fields are shared state. findDefinition searches the definitions
 * list, so schemas must be parsed before paths. findApi searches apiList, so tags must be parsed
 * before operations. Page file names come from ids set in buildNav. When a server URL is set, the
 * directory is zipped, encoded as base64 and posted with the token and root.
 */
package com.minedex.mpaas.swagger;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.minedex.mpaas.swagger.exception.S2dException;
import com.minedex.mpaas.swagger.markdown.ApiFragment;
import com.minedex.mpaas.swagger.markdown.ApiOperatorFragmet;
import com.minedex.mpaas.swagger.markdown.CoverPage;
import com.minedex.mpaas.swagger.markdown.SidebarPage;
import com.minedex.mpaas.swagger.model.Api;
import com.minedex.mpaas.swagger.model.ApiInfo;
import com.minedex.mpaas.swagger.model.ApiOperator;
import com.minedex.mpaas.swagger.model.Document;
import com.minedex.mpaas.swagger.model.Field;
import com.minedex.mpaas.swagger.model.HttpResponse;
import com.minedex.mpaas.swagger.model.Nav;
import com.minedex.mpaas.swagger.model.Parameter;
import com.minedex.mpaas.swagger.model.Response;
import com.minedex.mpaas.swagger.util.AppUtil;
import com.minedex.mpaas.swagger.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class Swagger2docsify {
	private Document document = new Document();
	/**
	 * Model schemas from the spec's definitions section. parseDefinitions fills this list and
	 * findDefinition searches it, so it must be filled before parameters and responses are parsed.
	 */
	private List<Parameter> definitions;
	/**
	 * Operation groups in tag order, plus any groups that findApi adds for tags the spec does not
	 * list. buildNav numbers the groups in this order.
	 */
	private List<Api> apiList;
	private List<ApiOperator> apiOperators;
	/**
	 * Spec location, either a URL or a file path. When it is null, readApiContent falls back to
	 * the local default endpoint.
	 */
	private String path;
	private String apiContent;
	/**
	 * Output directory. When it is null, generateDocument replaces it with a new temp directory
	 * and adds a trailing slash.
	 */
	private String saveDirectory;
	private String serverURL;
	/**
	 * token and root are sent as the "token" and "root" fields of the upload body.
	 */
	private String token;
	private String root;
	/**
	 * JSON key for schema references of the form "#/definitions/Name".
	 */
	public static final String REF = "$ref";

	/**
	 * Entry point for the fluent style: each setter below returns this, and the spec is only read
	 * when generateDocument runs.
	 */
	public static Swagger2docsify build() {
		return new Swagger2docsify();
	}
	
	public Swagger2docsify api(String url) {
		this.path = url;
		return this;
	}
	
	public Swagger2docsify save(String path) {
		this.saveDirectory = path;
		return this;
	}
	
	public Swagger2docsify upload(String url) {
		this.serverURL = url;
		return this;
	}
	
	public Swagger2docsify token(String token) {
		this.token = token;
		return this;
	}
	
	public Swagger2docsify code(String code) {
		this.root = code;
		return this;
	}
	
	/**
	 * Unlike the fluent build, this reads the spec immediately, so network or file errors appear
	 * here as S2dException; generateDocument reads it again from the stored path.
	 */
	public static Swagger2docsify build(String location, String saveDirectory, String remote, String token, String id) {
		Swagger2docsify sw = new Swagger2docsify();
		sw.setPath(location);
		sw.setSaveDirectory(saveDirectory);
		sw.setServerURL(remote);
		sw.setToken(token);
		sw.setApiContent(sw.readApiContent(location));
		sw.setRoot(id);
		return sw;
	}
	
	public String readApiContent(String location) {
		if (location==null) {
			location = "http://localhost:8080/v2/api-docs"; 
		}
		Log.log("api-docs====>%s", location);
		if (location.contains("http")) {
			if (location.equals("http://localhost:8080")||location.equals("http://localhost:8080/")|| location.equals("http://127.0.0.1:8080")||location.equals("http://127.0.0.1:8080/")) {
				location = location+"/v2/api-docs"; 
			}
			try {
				setApiContent(AppUtil.doGet(location));
			} catch (Exception e) {
				e.printStackTrace();
				throw new S2dException(e);
			}
		}else {
			try {
				setApiContent(AppUtil.readTextFile(location));
			} catch (Exception e) {
				e.printStackTrace();
				throw new S2dException(e);
			}
		}
		return getApiContent();
	}
	
	public String generateDocument() {
		setApiContent(readApiContent(path));
		JSONObject doc = JSONObject.parseObject(apiContent);
		Log.log("definitions parse....");
		// Definitions come first because the operation parsing below resolves every schema
		// reference through findDefinition.
		parseDefinitions(doc.getJSONObject("definitions"));
		Log.log("api parse....");
		buildApi(doc.getJSONArray("tags"));
		Log.log("ApiOperator parse....");
		// Must follow buildApi: each operation is attached to the group found by its first tag,
		// and findApi creates a group when none matches.
		buildApiOperator(doc.getJSONObject("paths"));
		Log.log("ApiInfo parse....");
		document.setApiInfo(buildApiInfo(doc.getJSONObject("info")));
		document.setApi(apiList);
		// buildNav writes the ids onto the Api and ApiOperator objects, and those ids later become
		// the .md file names, so this must run before any page is saved.
		document.setNav(buildNav(document));
		
		SidebarPage sidebarPage = new SidebarPage(document.getNav());
		
		CoverPage coverPage = new CoverPage(document.getApiInfo());
		
		List<ApiFragment> apiFragments = new ArrayList<ApiFragment>();
		
		// Group and operation fragments are marked up here, while the sidebar and cover are marked
		// up only after the directory is settled.
		for (Api api : apiList) {
			List<ApiOperatorFragmet> apiOperatorFragmets = new ArrayList<ApiOperatorFragmet>();
			for (ApiOperator op : api.getApiOperators()) {
				apiOperatorFragmets.add(new ApiOperatorFragmet(op));
			}
			ApiFragment apiFragment = new ApiFragment(api, apiOperatorFragmets);
			apiFragment.markup();
			apiFragments.add(apiFragment);
		}
		
		if (saveDirectory==null) {
			//未指定目录时使用新建的临时目录
			try {
				saveDirectory = Files.createTempDirectory("swagger2docsify").toString();
			} catch (IOException e) {
				throw new S2dException(e);
			}
		}
		
		Log.log("saveDirectory===>%s", saveDirectory);
		
		// A trailing slash lets the file names below be joined by simple concatenation.
		if (!saveDirectory.endsWith("/")) {
			saveDirectory = saveDirectory+"/";
		}
		
		sidebarPage.markup();
		coverPage.markup();
		sidebarPage.save2File(saveDirectory+"_sidebar.md");
		coverPage.save2File(saveDirectory+"_coverpage.md");
		
		StringBuffer buffer = new StringBuffer();
		
		// Each group page is saved under its id, for example api_1.md, and its content is also
		// collected for the README. Its operations are saved the same way, for example api_1_2.md.
		for (ApiFragment f : apiFragments) {
			f.save2File(saveDirectory+f.getApi().getId()+".md");
			buffer.append(f.content());
			buffer.append("\r\n");
			for (ApiOperatorFragmet fo :f.getApiOperatorFragmets()) {
				fo.save2File(saveDirectory+fo.getData().getId()+".md");
			}
		}
		
		
		// The README joins every group page, separated by CRLF, into the site's home page.
		AppUtil.writeTextFile(saveDirectory+"README.md", buffer.toString());
		
		buildResources(document, saveDirectory);
		
		String result = "生成成功";
		
		// Uploading happens only when a server URL was given, and the message the server returns
		// is appended to the result.
		if (getServerURL() != null) {
			String uploadUrl = uploadToServer(saveDirectory);
			result = result + " 接口地址:" + uploadUrl;
		}
		return result;
	}

	/**
	 * Copies the classpath index.html with every {title} placeholder replaced by the spec title,
	 * then puts the logo beside it and the scripts and styles under resources/. An IOException is
	 * printed and swallowed, so generation still returns its result.
	 */
	private void buildResources(Document document, String path) {
		InputStream input = this.getClass().getResourceAsStream("/index.html");
		try {
			byte[] buf = new byte[input.available()];
			input.read(buf);
			input.close();
			String content = new String(buf, "UTF-8");
			content = content.replaceAll("\\{title\\}", document.getApiInfo().getTitle());
			File file = new File(path + "index.html");
			if (!file.exists()) {
				file.createNewFile();
			}
			try (FileOutputStream fout = new FileOutputStream(file)) {
				fout.write(content.getBytes("utf-8"));
			}
			
			buildStaticResource("logo.png", path);
			
			path = path+"/resources/";
			
			buildStaticResource("vue.css", path);
			buildStaticResource("docsify.min.js", path);
			buildStaticResource("search.min.js", path);
			buildStaticResource("prism-java.min.js", path);
			buildStaticResource("prism-sql.min.js", path);
			buildStaticResource("prism-json.min.js", path);
			buildStaticResource("prism-bash.min.js", path);
			buildStaticResource("prism-properties.min.js", path);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Copies the classpath resource /fileName into savePath, creating missing directories and
	 * overwriting any existing file.
	 */
	private void buildStaticResource(String fileName, String savePath) {
		InputStream input = this.getClass().getResourceAsStream("/"+fileName);
		try {
			byte[] buf = new byte[input.available()];
			input.read(buf);
			input.close();
			File dir = new File(savePath);
			dir.mkdirs();
			File file = new File(savePath + fileName);
			if (!file.exists()) {
				file.createNewFile();
			}
			try (FileOutputStream fout = new FileOutputStream(file)) {
				fout.write(buf);
				fout.flush();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The spec's description becomes the slogan used by the cover page.
	 */
	private ApiInfo buildApiInfo(JSONObject info) {
		ApiInfo apiInfo = new ApiInfo();
		apiInfo.setTitle(info.getString("title"));
		apiInfo.setVersion(info.getString("version"));
		apiInfo.setSlogon(info.getString("description"));
		return apiInfo;
	}
	
	/**
	 * Ids follow list order. For example, the second group with three operations gets api_2, and
	 * its operations get api_2_1 to api_2_3. Each group becomes a Nav entry with one child per
	 * operation.
	 */
	private List<Nav> buildNav(Document document){
		List<Nav> navs = new ArrayList<Nav>();
		int index = 1;
		for (Api api : document.getApi()) {
			api.setId("api_" + index);
			Nav nav = new Nav(api.getName(), api.getId());
			int m = 1;
			for (ApiOperator op : api.getApiOperators()) {
				op.setId(api.getId() + "_" + m++);
				nav.addChild(op.getName(), op.getId());
			}
			index++;
			navs.add(nav);
		}
		return navs;
	}
	
	/**
	 * Resets apiList to one Api per tag. The tag name is kept as the controller, and the display
	 * name is the tag description, or the tag name when there is no description.
	 */
	private List<Api> buildApi(JSONArray array){
		this.apiList = new ArrayList<Api>();
		for (int i=0;i<array.size();i++) {
			Api api = new Api();
			JSONObject item = array.getJSONObject(i);
			api.setDesc(item.getString("description"));
			api.setController(item.getString("name"));
			if (api.getDesc() !=null) {
				api.setName(api.getDesc());
			}else {
				api.setName(api.getController());
			}
			apiList.add(api);
		}
		return this.apiList;
	}
	
	/**
	 * Walks every path and HTTP method. Each operation becomes an ApiOperator with an upper-cased
	 * method, its summary as the name, its parsed parameters and its 200 response. The first entry
	 * of its tags array picks the group it joins. Every operation needs a tags array with at least
	 * one entry.
	 */
	List<ApiOperator> buildApiOperator(JSONObject data) {
		
		this.apiOperators = new ArrayList<ApiOperator>();
		for (String pathKey : data.getInnerMap().keySet()) {
			JSONObject methods = data.getJSONObject(pathKey);
			for (String methodKey : methods.getInnerMap().keySet()) {
				JSONObject operation = methods.getJSONObject(methodKey);
				ApiOperator op = new ApiOperator();
				op.setMethod(methodKey.toUpperCase());
				op.setPath(pathKey);
				op.setName(operation.getString("summary"));
				op.setInput(parseParameters(operation.getJSONArray("parameters")));
				op.setOutput(parseResponse(operation.getJSONObject("responses")));
				op.setApi(operation.getJSONArray("tags").getString(0));
				op.setOutput(parseResponse(operation.getJSONObject("responses")));
				findApi(op.getApi()).addApiOperator(op);
				this.apiOperators.add(op);
			}
		}
		
		return this.apiOperators;
	}
	
	/**
	 * Works in two passes. The first pass builds a Parameter with its Fields for each definition.
	 * The second links each field's ref to its Parameter, so references to definitions that appear
	 * later still resolve. A missing section yields an empty list.
	 */
	private List<Parameter> parseDefinitions(JSONObject item) {
		this.definitions = new ArrayList<Parameter>();
		if (item==null) {
			return definitions;
		}
		
		Map<String, Object> data = item.getInnerMap();
		
		for (String name : data.keySet()) {
			Parameter p = new Parameter();
			JSONObject v = item.getJSONObject(name);
			p.setName(name);
			JSONObject properties = v.getJSONObject("properties");
			Object[] requiredArray =null;
			if (v.getJSONArray("required") != null) {
				requiredArray = v.getJSONArray("required").toArray();
			}
			if (properties != null) {
				for (String propertyName : properties.getInnerMap().keySet()) {
					JSONObject property = properties.getJSONObject(propertyName);
					Field f = new Field();
					f.setName(propertyName);
					f.setType(property.getString("type"));
					f.setFormat(property.getString("format"));
					f.setDesc(property.getString("description"));
					p.addField(f);
					p.setRef(true);
					
					// For an array, an element reference becomes the field's ref; otherwise the
					// element type replaces "array", so an array of strings gets type "string".
					if ("array".equalsIgnoreCase(f.getType())) {
						if (property.getJSONObject("items").getString(REF) != null) {
							f.setRef(property.getJSONObject("items").getString(REF));
						} else {
							f.setType(property.getJSONObject("items").getString("type"));
						}
					}
					
					if (property.getString(REF) != null) {
						f.setRef(property.getString(REF));
					}
					
					// A field that carries only a $ref has no type, so its type is derived from
					// the reference name through AppUtil.parseRefName.
					if (f.getType()==null) {
						f.setType(AppUtil.parseRefName(f.getRef()));
					}
					
					//判断字段是否必输
					if (!f.isRequired()&&requiredArray!=null) {
						// Required names are compared exactly, with no case folding.
						for (Object ob : requiredArray) {
							if (ob.toString().equals(f.getName())) {
								f.setRequired(true);
								break;
							}
						}
					}
				}
			}
			definitions.add(p);
		}
		
		for (Parameter p : definitions) {
			for (Field f : p.getFields()) {
				if (f.getRef() != null) {
					f.setSchema(findDefinition(f.getRef()));
				}
			}
		}
		return definitions;
	}
	
	/**
	 * For an array schema, the element reference is stored and resolved to its definition. A
	 * primitive element type is stored in ref instead, and a direct $ref on the schema wins over
	 * either.
	 */
	private void handleArray(Field f, JSONObject p1) {
		if ("array".equalsIgnoreCase(p1.getString("type"))) {
			f.setType("array");
			if (p1.getJSONObject("items").getString(REF) != null) {
				f.setRef(p1.getJSONObject("items").getString(REF));
				f.setSchema(findDefinition(f.getRef()));
			} else {
				f.setRef(p1.getJSONObject("items").getString("type"));
			}
		}
		
		if (p1.getString(REF)!=null) {
			f.setRef(p1.getString(REF));
		}
	}
	
	/**
	 * Keeps only the last path segment, so "#/definitions/User" becomes "User", and matches it
	 * ignoring case. A null or unknown reference gives a fresh empty Parameter, so callers never
	 * receive null.
	 */
	private Parameter findDefinition( String location) {
		if (location == null)
			return new Parameter();
		String name = location.substring(location.lastIndexOf("/") + 1);
		for (Parameter p : definitions) {
			if (name.equalsIgnoreCase(p.getName())) {
				return p;
			}
		}
		return new Parameter();
	}
	
	/**
	 * Matches a group by display name or controller, ignoring case. An unknown tag creates a new
	 * group at the end of apiList, which buildNav numbers later.
	 */
	private Api findApi(String api) {
		for (Api a : apiList) {
			if (a.getName().equalsIgnoreCase(api)||a.getController().equalsIgnoreCase(api)) {
				return a;
			}
		}
		//tags中没有列出的分组
		Api a = new Api();
		a.setName(api);
		a.setController(api);
		apiList.add(a);
		return a;
	}
	
	/**
	 * A parameter with a schema resolves to the shared definition Parameter. Any other parameter
	 * is wrapped as a one-field Parameter. A null or empty array gives an empty list.
	 */
	private List<Parameter> parseParameters(JSONArray parameters) {
		List<Parameter> result = new ArrayList<Parameter>();
		if (parameters!=null && parameters.size() > 0) {
			for (int i = 0; i < parameters.size(); i++) {
				JSONObject p = parameters.getJSONObject(i);
				JSONObject schema = p.getJSONObject("schema");
				if (schema != null) {
					result.add(findDefinition(schema.getString(REF)));
				} else {
					Parameter vp = new Parameter();
					Field f = new Field();
					f.setName(p.getString("name"));
					f.setDesc(p.getString("description"));
					// A description that only repeats the parameter name is dropped.
					if (f.getName().equals(f.getDesc())) {
						f.setDesc(null);
					}
					f.setRequired(p.getBoolean("required"));
					f.setType(p.getString("type"));
					f.setFormat(p.getString("format"));
					vp.addField(f);
					result.add(vp);
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Only the "200" response is read. The schema can come from an array's items reference, a
	 * direct $ref, or a schema object, and each later check overwrites an earlier one.
	 */
	private Response parseResponse(JSONObject response) {
		JSONObject code200= response.getJSONObject("200");
		Response res = new Response();
		if (code200 == null) {
			//没有200响应时不生成输出参数
			return res;
		}
		res.setType(code200.getString("type"));
		res.setDescription(code200.getString("description"));
		if ("array".equalsIgnoreCase(res.getType())) {
			res.setSchema(findDefinition(code200.getJSONObject("items").getString(REF)));
		}
		if (code200.getString(REF)!=null) {
			res.setSchema(findDefinition(code200.getString(REF)));
		}
		
		// An inline schema with no reference becomes a single unnamed field carrying its type and
		// format.
		if (code200.getString("schema")!=null) {
			String ref = code200.getJSONObject("schema").getString(REF);
			if (ref == null) {
				String type = code200.getJSONObject("schema").getString("type");
				String format = code200.getJSONObject("schema").getString("format");
				Parameter p = new Parameter();
				Field f = new Field();
				f.setType(type);
				f.setFormat(format);
				if ("array".equals(type)) {
					handleArray(f, code200.getJSONObject("schema"));
				}
				p.addField(f);
				res.setSchema(p);
			} else {
				res.setSchema(findDefinition(code200.getJSONObject("schema").getString(REF)));
			}
		}
		return res;
	}

	/**
	 * Posts JSON holding the token, root and base64 zip of the directory. The returned string is
	 * the server's message, which is the access URL on success. Transport or parsing errors become
	 * S2dException.
	 */
	public String uploadToServer(String path){
		if (getServerURL() == null) {
			throw new S2dException("server url is null");
		}
		Map<String, String> data = new HashMap<String, String>();
		data.put("token", token);
		data.put("root", root);
		data.put("data", zipResource2base64(path));
		HttpResponse result = null;
		try {
			Log.log("uploading data to %s...", getServerURL());
			String d = JSON.toJSONString(data);
			Log.log("data size==>%s", String.valueOf(d.length()));
			String rs = AppUtil.doPost(getServerURL(), d);
			result = JSON.parseObject(rs,HttpResponse.class);
			if (result.isOk()) {
				Log.error("uploading success access url:%s", result.getMessage());
			} else {
				Log.error("upload failed message:%s", result.getMessage());
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.error("upload failed system failed:%s", e.getMessage());
			throw new S2dException(e);
		}
		return result.getMessage();
	}
	
	/**
	 * Walks the directory tree, including subdirectories such as resources, and skips hidden
	 * files. Entries use forward-slash paths relative to the root, for example resources/vue.css.
	 * The zip is built in memory at best compression and returned as base64.
	 */
	public String zipResource2base64(String path) {
		Log.log("path:%s", path);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ZipOutputStream out = new ZipOutputStream(bos);
		out.setLevel(Deflater.BEST_COMPRESSION);
		File p = new File(path);
		//包括resources等子目录
		try (Stream<Path> files = Files.walk(p.toPath())) {
			for (File f : files.map(Path::toFile).toArray(File[]::new)) {
				if (f.isFile()) {
					if (!f.isHidden()) {

						Log.log("file:%s", f.getName());
						ZipEntry zip = new ZipEntry(p.toPath().relativize(f.toPath()).toString().replace(File.separatorChar, '/'));
						FileInputStream fin = new FileInputStream(f);
						byte[] buf = new byte[fin.available()];
						fin.read(buf);
						fin.close();
						out.putNextEntry(zip);
						out.write(buf);
					}
				}
			}
			out.closeEntry();
			out.close();
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new S2dException(ex);
		}

		return AppUtil.encode64(bos.toByteArray());
	}

	

	public String generateExampleData(List<Parameter> parameters) {
		return null;
	}
	
	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getApiContent() {
		return apiContent;
	}

	/**
	 * Every reference to the ObjectId definition becomes a plain string type before parsing, so
	 * such fields are documented as strings.
	 */
	public void setApiContent(String apiContent) {
		this.apiContent = apiContent.replaceAll("\"\\$ref\":\"#/definitions/ObjectId\"", "\"type\":\"string\"");
	}

	public String getSaveDirectory() {
		return saveDirectory;
	}

	public void setSaveDirectory(String saveDirectory) {
		this.saveDirectory = saveDirectory;
	}

	public String getServerURL() {
		return serverURL;
	}

	public void setServerURL(String serverURL) {
		this.serverURL = serverURL;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getRoot() {
		return root;
	}

	public void setRoot(String root) {
		this.root = root;
	}
	

}
