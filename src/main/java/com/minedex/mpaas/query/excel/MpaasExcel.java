/*
 * Streams rows of POJOs into a single-sheet xlsx workbook written to the given OutputStream. The
 * first export call writes a bold header at row 0; every call then appends its items below the
 * earlier ones and flushes the sheet, so data can be fed in chunks. finish() must be called last:
 * it writes the header even when nothing was exported and completes the workbook. isCanExport
 * chooses the columns and is applied the same way to the header and the data, so column positions
 * line up.
 */
package com.minedex.mpaas.query.excel;

import com.minedex.mpaas.common.exception.MpaasRuntimeException;
import com.minedex.mpaas.pojo.PojoField;
import com.minedex.mpaas.pojo.PojoMeta;
import com.minedex.mpaas.query.annotation.Style;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.dhatim.fastexcel.Workbook;
import org.dhatim.fastexcel.Worksheet;

public class MpaasExcel<T> {

    private Workbook wb;

    private Worksheet ws;

    private PojoMeta pojo;

    /**
     * Makes sure the header is written once, on the first export or in finish.
     */
    private boolean titleExported = false;

    /**
     * Upper-case field or column names to leave out; null means no exclusion.
     */
    private Set<String> exclude;

    /**
     * Upper-case names to keep; when non-null only these are exported.
     */
    private Set<String> include;

    // next data row; row 0 holds the title
    private int row = 1;

    public MpaasExcel(OutputStream os, PojoMeta pojo, Set<String> include, Set<String> exclude) {
        // The two strings are the application name and version stored in the workbook metadata.
        wb = new Workbook(os, "MpassExcelExport", "1.0");
        ws = wb.newWorksheet("Sheet 1");
        this.pojo = pojo;
        this.exclude = exclude;
        this.include = include;
    }

    public void export(List<Object> data) {
        if (!titleExported) {
            titleExported = true;
            exportTitle();
        }
        for (int i = 0; i < data.size(); i++) {
            Object item = data.get(i);
            List<PojoField> fields = pojo.getPojoFields();
            // c counts only exported fields, so each value lands in the column that exportTitle
            // gave that field.
            int c = 0;
            for (PojoField f : fields) {
                if (isCanExport(f)) {
                    Object value = f.getFormatValue(item);
                    ws.value(row, c++, value);
                }
            }
            // row persists across calls, so a second export continues below the last row of the
            // first.
            row++;
        }
        try {
            // Flushing writes the rows so far to the stream; an I/O failure becomes
            // MpaasRuntimeException.
            ws.flush();
        } catch (IOException e) {
            throw new MpaasRuntimeException(e);
        }
    }


    public void finish() {

        try {
            // With no prior export, an empty export still emits the header, so the finished sheet
            // always has titles.
            if (!titleExported) {
                export(new ArrayList<>());
            }
            wb.finish();
        } catch (IOException e) {
            throw new MpaasRuntimeException(e);
        }

    }

    private void exportTitle() {
        int i = 0;
        for (PojoField f : pojo.getPojoFields()) {

            if (isCanExport(f)) {
                ws.style(0, i).bold().set();
                ws.value(0, i, f.getDisplayName());
                Style s = f.getStyle();
                if (s != null) {
                    String w = s.width();
                    // A numeric width such as "20" sets column i to 20.0; blank widths are
                    // skipped.
                    if (w != null && w.trim().length() > 0) {
                        try {
                            Double dw = Double.parseDouble(w);
                            ws.width(i, dw);
                        } catch (Exception e) {
                            // invalid width is ignored
                        }
                    }
                }
                i++;
            }
        }
        try {
            ws.flush();
        } catch (IOException e) {
            throw new MpaasRuntimeException(e);
        }
    }

    private boolean isCanExport(PojoField field) {
        boolean ok = true;
        String name = field.getField().getName().toUpperCase();
        String dbName = field.getSqlColumnName(pojo.getUpper2Underline()).toUpperCase();
        // Names are upper-cased before the lookup, so the sets must hold upper-case entries. An
        // include set overrides exclude: with include {ID} and exclude {ID}, field ID is exported
        // and every other field is not.
        if (exclude != null && (exclude.contains(name) || exclude.contains(dbName))) {
            ok = false;
        }
        if (include != null) {
            if (include.contains(name) || include.contains(dbName))
                ok = true;
            else
                ok = false;
        }
        return ok;
    }

}
