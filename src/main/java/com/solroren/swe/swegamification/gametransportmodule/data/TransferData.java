/*
 * Holds one transferred value with its SupportedType tag and the field name it arrives under;
 * DataOptimiser finds values by these names and, for File values, casts getValue to java.io.File.
 */
package com.solroren.swe.swegamification.gametransportmodule.data;

public class TransferData {
    public static final String DATA_FIELD_CONTENT = "dataContent";
    public static final String DATA_FIELD_SQLITE = "SQLite";
    /**
     * Prefix of hash field names; DataOptimiser strips this many characters to get the name of the
     * file field the hash describes.
     */
    public static final String DATA_FIELD_HASH = "HASH_";
    public static final String DATA_FIELD_JSON = "json";
    public static final String DATA_FIELD_REPORT_ID = "reportId";
    public static final String DATA_FIELD_REPORT_CONTENT = "reportContent";
    public static final String DATA_FIELD_REPORT_VERSION = "reportVersion";
    public static final String DATA_FIELD_ROWS_AFFECTED = "rowsAffected";
    public static final String NO_FIELD = "noName";

    private SupportedType mType;
    private Object mValue;

    private String mFieldName;

    /**
     * A value built without a field name gets NO_FIELD.
     */
    public TransferData(SupportedType protocolType, Object value) {
        this(protocolType, value, NO_FIELD);
    }

    public TransferData(SupportedType protocolType, Object value, String field) {
        mType = protocolType;
        mValue = value;
        mFieldName = field;
    }

    public SupportedType getType() {
        return mType;
    }

    public Object getValue() {
        return mValue;
    }

    public String getFieldName() {
        return mFieldName;
    }
}
