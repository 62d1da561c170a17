package com.solroren.swe.swegamification.gametransportmodule.data;

/**
 * Kind of data the server exports; the id is sent as the data_export_type request param.
 */
public enum DataExportType {
    SQLite(0);

    private final int id;

    DataExportType(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
