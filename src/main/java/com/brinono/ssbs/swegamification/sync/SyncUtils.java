/*
 * Reads named fields out of a DataHolder response and binds typed name/value pairs into one. Every
 * reader goes through getField, a linear scan by field name; the has methods test presence and the
 * get methods cast the raw value.
 */
package com.brinono.ssbs.swegamification.sync;

import android.support.v4.util.Pair;

import com.solroren.swe.swegamification.gametransportmodule.data.DataHolder;
import com.solroren.swe.swegamification.gametransportmodule.data.TransferData;

import java.io.File;
import java.util.List;

/**
 * Utils class for DataHolder
 */
public class SyncUtils {

  /**
   * Is new report available on the server
   */
  public static boolean hasNewReport(DataHolder dataHolder) {
    // Presence of reportVersion alone decides this; reportId is not consulted.
    return getField(dataHolder, "reportVersion") != null;
  }

  public static Object getReportId(DataHolder dataHolder)
  {
    return getField(dataHolder, "reportId");
  }

  public static Object getReportVersion(DataHolder dataHolder)
  {
    return getField(dataHolder, "reportVersion");
  }

  public static Object getReportContent(DataHolder dataHolder)
  {
    return getField(dataHolder, "reportContent");
  }

  /**
   * Is number of rows affected present in the response
   */
  public static boolean hasRowsAffected(DataHolder dataHolder) {
    return getField(dataHolder, "rowsAffected") != null;
  }

  public static int getRowsAffected(DataHolder dataHolder) {
    // Call hasRowsAffected first: an absent field gives null, and unboxing it throws
    // NullPointerException; a non-Integer value throws ClassCastException.
    return (Integer) getField(dataHolder, "rowsAffected");
  }

  /**
   * Is database available in the response
   */
  public static boolean hasNewDatabase(DataHolder dataHolder) {
    return getField(dataHolder, "SQLite") != null;
  }

  /**
   * Get database file
   */
  public static File getDatabaseFile(DataHolder dataHolder) {
    return (File) getField(dataHolder, "SQLite");
  }

  /**
   * The loop does not stop at a match, so with duplicate names the last entry's value wins; no
   * match, or a stored null, returns null.
   */
  private static Object getField(DataHolder dataHolder, String field) {
    Object value = null;
    for (TransferData data : dataHolder) {
      if (data.getFieldName().equals(field)) {
        value = data.getValue();
      }
    }
    return value;
  }

  /**
   * Helper method for binding data parameters to DataHolder
   *
   * @param dataHolder - DataHolder object
   * @param params     - List of name/value pairs
   */
  public static void bindDataParams(DataHolder dataHolder, List<Pair<String, Object>> params) {
    // Null or empty input leaves the holder unchanged.
    if (params == null || params.isEmpty()) {
      return;
    }
    // Each pair is tested against every type, but the classes are distinct, so at most one addData
    // runs; other types such as Float, and null values, are skipped. For example ("count", 5)
    // matches Integer and calls addData(5, "count"); Byte, Integer and Long are unboxed to
    // primitives.
    for (Pair<String, Object> pair : params) {
      if (pair.second instanceof Byte) {
        dataHolder.addData((byte) pair.second, pair.first);
      }
      if (pair.second instanceof Integer) {
        dataHolder.addData((int) pair.second, pair.first);
      }
      if (pair.second instanceof Long) {
        dataHolder.addData((long) pair.second, pair.first);
      }
      if (pair.second instanceof Double) {
        dataHolder.addData((Double) pair.second, pair.first);
      }
      if (pair.second instanceof Boolean) {
        dataHolder.addData((Boolean) pair.second, pair.first);
      }
      if (pair.second instanceof String) {
        dataHolder.addData((String) pair.second, pair.first);
      }
      if (pair.second instanceof File) {
        File file = (File) pair.second;
        // A file is added only if it exists on disk at bind time; a missing one is skipped without
        // notice.
        if (file.exists()) {
          dataHolder.addData(file, pair.first);
        }
      }
    }
  }

}
