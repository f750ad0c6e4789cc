/*
 * Maps WiFiDev to WIFI_DEV for greenDAO. Properties fixes each field's index and column name,
 * createTable lays out the columns in that order, bindValues writes fields to 1-based statement
 * parameters, and readEntity reads them back from a cursor at offset plus index. These must agree:
 * Property i, column i and parameter i+1 always name the same field. Rows are keyed by the
 * macAddress string rather than a row id, so inserts produce no key of their own.
 */
package com.velvinix.sqlite;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.velvinix.model.http.WiFiDev;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "WIFI_DEV", keyed by the MAC address.
 */
public class WiFiDevDao extends AbstractDao<WiFiDev, String> {

    public static final String TABLENAME = "WIFI_DEV";

    /**
     * Properties of entity WiFiDev.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Arguments are: index, Java type, field name, primary-key flag and column name. Only
         * MacAddress is the primary key.
         */
        public final static Property DeviceName = new Property(0, String.class, "deviceName", false, "DEVICE_NAME");
        public final static Property MacAddress = new Property(1, String.class, "macAddress", true, "MAC_ADDRESS");
        public final static Property DeviceType = new Property(2, String.class, "deviceType", false, "DEVICE_TYPE");
        public final static Property ImageName = new Property(3, String.class, "imageName", false, "IMAGE_NAME");
        public final static Property OrderNumber = new Property(4, int.class, "orderNumber", false, "ORDER_NUMBER");
        public final static Property AuthCode = new Property(5, String.class, "authCode", false, "AUTH_CODE");
        public final static Property LastOperation = new Property(6, long.class, "lastOperation", false, "LAST_OPERATION");
        public final static Property Fmversion = new Property(7, String.class, "fmversion", false, "FMVERSION");
    }

    public WiFiDevDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists set, a second call leaves an existing table alone instead of failing.
        // OpenHelper passes false because onCreate runs only on a new database.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"WIFI_DEV\" (" + //
                "\"DEVICE_NAME\" TEXT," + // 0: deviceName
                "\"MAC_ADDRESS\" TEXT PRIMARY KEY NOT NULL ," + // 1: macAddress
                "\"DEVICE_TYPE\" TEXT," + // 2: deviceType
                "\"IMAGE_NAME\" TEXT," + // 3: imageName
                "\"ORDER_NUMBER\" INTEGER NOT NULL ," + // 4: orderNumber
                "\"AUTH_CODE\" TEXT," + // 5: authCode
                "\"LAST_OPERATION\" INTEGER NOT NULL ," + // 6: lastOperation
                "\"FMVERSION\" TEXT);"); // 7: fmversion
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, WiFiDev entity) {
        // Clearing first stops a statement reused for several entities from keeping an earlier
        // entity's value where this one has null. Unbound parameters are NULL in SQLite.
        stmt.clearBindings();

        String deviceName = entity.getDeviceName();
        if (deviceName != null) {
            // Parameters are 1-based, so column 0, deviceName, is parameter 1.
            stmt.bindString(1, deviceName);
        }

        String macAddress = entity.getMacAddress();
        if (macAddress != null) {
            // A null MAC leaves MAC_ADDRESS as NULL, which the column's NOT NULL constraint
            // rejects.
            stmt.bindString(2, macAddress);
        }

        String deviceType = entity.getDeviceType();
        if (deviceType != null) {
            stmt.bindString(3, deviceType);
        }

        String imageName = entity.getImageName();
        if (imageName != null) {
            stmt.bindString(4, imageName);
        }
        // Primitive fields are always bound. An unset int or long goes in as 0.
        stmt.bindLong(5, entity.getOrderNumber());

        String authCode = entity.getAuthCode();
        if (authCode != null) {
            stmt.bindString(6, authCode);
        }
        stmt.bindLong(7, entity.getLastOperation());

        String fmversion = entity.getFmversion();
        if (fmversion != null) {
            stmt.bindString(8, fmversion);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, WiFiDev entity) {
        // Wraps the platform statement so that both overloads share one binding routine.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    protected String readKey(Cursor cursor, int offset) {
        // The key is column 1. The offset lets a row be read where this entity's columns do not
        // start at 0: with offset 3, the MAC is at cursor column 4.
        return cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1);
    }

    @Override
    protected WiFiDev readEntity(Cursor cursor, int offset) {
        WiFiDev entity = new WiFiDev();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    protected void readEntity(Cursor cursor, WiFiDev entity, int offset) {
        // The isNull checks keep SQL NULL as Java null for the nullable text columns.
        entity.setDeviceName(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setMacAddress(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDeviceType(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setImageName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        // The NOT NULL columns are read directly, with no null check.
        entity.setOrderNumber(cursor.getInt(offset + 4));
        entity.setAuthCode(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setLastOperation(cursor.getLong(offset + 6));
        entity.setFmversion(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
    }

    @Override
    protected final String updateKeyAfterInsert(WiFiDev entity, long rowId) {
        // The key is the MAC string, not SQLite's row id, so rowId is ignored and the entity needs
        // no update.
        return entity.getMacAddress();
    }

    @Override
    public String getKey(WiFiDev entity) {
        if (entity != null) {
            return entity.getMacAddress();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(WiFiDev entity) {
        // Unlike getKey, this has no null check on the entity.
        return entity.getMacAddress() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Lets greenDAO refill an existing WiFiDev in place through the three-argument readEntity.
        return true;
    }

}
