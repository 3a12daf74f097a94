/*
 * Keeps IM contacts in the SQLite table users and reads them back as User objects. Each public
 * save overload copies a server model (contact-list entry, user detail, customer-service detail)
 * or an existing User into a User. All but the User overload also set its role and chat type.
 * Every one of them then passes the result to the private saveContact, which writes the row with
 * replace. The single instance holds one DbOpenHelper. The batch save passes its already opened
 * database down so each row reuses it. Lookups go through findContact and convertToUser, and the
 * customer-service entry is stored under the fixed id USER_ID_CUSTOM_SERVICE.
 */
package com.dralania.org.im.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.baijiahulian.hermes.IMConstants;
import com.dralania.org.api.model.ContactListModel;
import com.dralania.org.api.model.CustomServiceDetailModel;
import com.dralania.org.api.model.UserDetailModel;
import com.dralania.org.im.model.User;

public class UserDao {
    public static final String TABLE_NAME = "users";
    public static final String COLUMN_USER_ID = "userid";
    public static final String COLUMN_USER_HEADER = "nameheader";
    public static final String COLUMN_USER_NAME = "username";
    public static final String COLUMN_USER_AVATAR = "avatar";
    public static final String COLUMN_USER_MOBILE = "mobile";
    public static final String COLUMN_USER_REMARK = "remark";
    public static final String COLUMN_USER_HOMEPAGE = "homepage";
    public static final String COLUMN_TYPE = "type";
    public static final String COLUMN_USER_ROLE = "role";

    private DbOpenHelper dbHelper;

    private static UserDao mInstance;

    private UserDao(Context context) {
        dbHelper = DbOpenHelper.getInstance(context);
    }

    /**
     * Lazily creates the one instance with the first context passed in; later calls return that
     * instance and ignore their own context.
     */
    public static UserDao getInstance(Context context) {
        if (mInstance == null)
            mInstance = new UserDao(context);

        return mInstance;
    }

    /**
     * Maps the server's numeric user_role to an IM role and chat type. Codes 2 (student), 0
     * (teacher) and 7 (customer service) all become one-to-one chat, while 4 becomes anonymous in
     * a group chat. Any other code leaves both fields unchanged.
     */
    private void saveRoleType(User user, ContactListModel.Data data) {
        if (data.user_role == 2) {
            user.role = IMConstants.IMMessageUserRole.STUDENT;
            user.type = IMConstants.IMChatType.Chat;
        } else if (data.user_role == 0) {
            user.role = IMConstants.IMMessageUserRole.TEACHER;
            user.type = IMConstants.IMChatType.Chat;
        } else if (data.user_role == 7) {
            user.role = IMConstants.IMMessageUserRole.KEFU;
            user.type = IMConstants.IMChatType.Chat;
        } else if (data.user_role == 4) {
            user.role = IMConstants.IMMessageUserRole.ANONYMOUS;
            user.type = IMConstants.IMChatType.GroupChat;
        }
    }

    /**
     * Saves each entry through one writable database obtained up front, handing it to the private
     * saveContact so every row reuses it. A null array or a database that is not open writes
     * nothing. Rows are written one at a time without a transaction, so an exception part-way
     * leaves the earlier rows stored.
     */
    public void saveContactList(ContactListModel.Data[] datas) {
        if (datas != null) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db.isOpen()) {
                for (ContactListModel.Data data : datas) {
                    User model = new User();
                    model.id = data.user_number;
                    model.name = data.user_name;
                    model.avatar = data.avatar;
                    model.header = data.header;
                    model.mobile = data.mobile;
                    model.remarkName = data.remark_name;
                    model.homePage = data.home_page;
                    saveRoleType(model, data);
                    saveContact(db, model, model.type.value(), model.role.value());
                }
            }
        }
    }

    /**
     * Does the same field copy as the batch path for a single entry, but passes null so the
     * private saveContact opens the writable database itself.
     */
    public void saveContact(ContactListModel.Data data) {
        if (data != null) {
            User model = new User();
            model.id = data.user_number;
            model.name = data.user_name;
            model.avatar = data.avatar;
            model.header = data.header;
            model.mobile = data.mobile;
            model.remarkName = data.remark_name;
            model.homePage = data.home_page;
            saveRoleType(model, data);
            saveContact(null, model, model.type.value(), model.role.value());
        }
    }

    /**
     * Unlike the contact list, user_type 2 means student and every other value means teacher, and
     * the chat type is always one-to-one. Returns the User just written, or null for a null model.
     */
    public User saveContact(UserDetailModel info) {
        if (info == null)
            return null;

        User user = new User();

        user.id = info.data.user_number;
        user.name = info.data.user_name;
        user.avatar = info.data.avatar;
        user.header = info.data.header;
        user.mobile = info.data.mobile;
        user.remarkName = info.data.remark_name;
        user.homePage = info.data.home_page;

        user.role = info.data.user_type == 2 ? IMConstants.IMMessageUserRole.STUDENT : IMConstants.IMMessageUserRole.TEACHER;
        user.type = IMConstants.IMChatType.Chat;
        saveContact(null, user, user.type.value(), user.role.value());

        return user;
    }

    /**
     * Keeps a single customer-service entry: the old row under USER_ID_CUSTOM_SERVICE is deleted
     * before the new one is written under that same id, with a fixed mobile value and the KEFU
     * role. Returns the saved User, or null for a null model.
     */
    public User saveContact(CustomServiceDetailModel model) {
        if (model == null)
            return null;

        // 首先清除已保存的客服记录
        clearCustomInfo();

        User user = new User();
        // Adding 0L makes the int constant a long for the id field.
        user.id = User.USER_ID_CUSTOM_SERVICE + 0L;
        user.avatar = model.data.avatar;
        user.name = model.data.name;
        user.mobile = "4000000000";
        user.role = IMConstants.IMMessageUserRole.KEFU;
        user.type = IMConstants.IMChatType.Chat;
        saveContact(null, user, user.type.value(), user.role.value());

        return user;
    }

    /**
     * Writes an already built User as it is; its type and role must be set, because their value()
     * is read here.
     */
    public void saveContact(User user) {
        if (user != null) {
            saveContact(null, user, user.type.value(), user.role.value());
        }
    }

    /**
     * Deletes every row of the table; if the database is not open, nothing is deleted.
     */
    public void clearContact() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db.isOpen()) {
            db.execSQL("DELETE FROM " + TABLE_NAME + ";");
        }
    }

    /**
     * Removes only the customer-service row, binding its id as a query argument.
     */
    public void clearCustomInfo() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        if (db.isOpen()) {
            db.execSQL("delete from " + TABLE_NAME + " where " + COLUMN_USER_ID + " = ?;" ,new String[]{String.valueOf(User.USER_ID_CUSTOM_SERVICE)});
        }
    }

    /**
     * Reads the entry written by saveContact(CustomServiceDetailModel); returns null when none is
     * stored.
     */
    public User findCustomInfo() {
        return findContact(User.USER_ID_CUSTOM_SERVICE);
    }

    /**
     * Converts only the first matching row and returns it, or returns null when no row matches or
     * the database is not open.
     */
    public User findContact(long userId) {
        User user = null;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        if (db.isOpen()) {
            Cursor cursor = db.rawQuery("select * from " +TABLE_NAME + " where " + COLUMN_USER_ID + " = ?", new String[]{String.valueOf(userId)});
            if (cursor.moveToNext()) {
                user = convertToUser(cursor);
            }

            cursor.close();
        }

        return user;
    }

    /**
     * Reads each column by name, so the column order in the table does not matter. Type and role
     * are rebuilt through the IM enums' valueOf from the ints that saveContact stored via value().
     */
    private User convertToUser(Cursor cursor) {
        User user = new User();
        Long userId = cursor.getLong(cursor.getColumnIndex(COLUMN_USER_ID));
        String userName = cursor.getString(cursor.getColumnIndex(COLUMN_USER_NAME));
        String userHeader = cursor.getString(cursor.getColumnIndex(COLUMN_USER_HEADER));
        String avatar = cursor.getString(cursor.getColumnIndex(COLUMN_USER_AVATAR));
        String mobile = cursor.getString(cursor.getColumnIndex(COLUMN_USER_MOBILE));
        String remark = cursor.getString(cursor.getColumnIndex(COLUMN_USER_REMARK));
        String homePage = cursor.getString(cursor.getColumnIndex(COLUMN_USER_HOMEPAGE));
        int type = cursor.getInt(cursor.getColumnIndex(COLUMN_TYPE));
        int role = cursor.getInt(cursor.getColumnIndex(COLUMN_USER_ROLE));

        user.avatar = avatar;
        user.id = userId;
        user.name = userName;
        user.header = userHeader;
        user.mobile = mobile;
        user.remarkName = remark;
        user.homePage = homePage;
        user.type = IMConstants.IMChatType.valueOf(type);
        user.role = IMConstants.IMMessageUserRole.valueOf(role);

        return user;
    }

    /**
     * Removes the row for one user id; nothing happens if the row is absent or the database is not
     * open.
     */
    public void deleteContactByUserId(long userId) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db.isOpen()) {
            db.delete(TABLE_NAME, COLUMN_USER_ID + " = ?", new String[]{String.valueOf(userId)});
        }
    }

    /**
     * Builds one row. Id, type and role are always put, while each text field is put only when
     * non-empty, so a null or "" value is left out of the row instead of being written.
     */
    private void saveContact(SQLiteDatabase sqlDb, User user, int type, int role) {
        // Uses the caller's database for batch saves and otherwise opens the writable one.
        SQLiteDatabase db = sqlDb != null ? sqlDb : dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put(COLUMN_USER_ID, user.id);
        values.put(COLUMN_TYPE, type);
        values.put(COLUMN_USER_ROLE, role);

        if (!TextUtils.isEmpty(user.name))
            values.put(COLUMN_USER_NAME, user.name);
        if (!TextUtils.isEmpty(user.header))
            values.put(COLUMN_USER_HEADER, user.header);
        if (!TextUtils.isEmpty(user.avatar))
            values.put(COLUMN_USER_AVATAR, user.avatar);
        if (!TextUtils.isEmpty(user.mobile))
            values.put(COLUMN_USER_MOBILE, user.mobile);
        if (!TextUtils.isEmpty(user.remarkName))
            values.put(COLUMN_USER_REMARK, user.remarkName);
        if (!TextUtils.isEmpty(user.homePage))
            values.put(COLUMN_USER_HOMEPAGE, user.homePage);

        // replace runs INSERT OR REPLACE: when the new row conflicts on a unique key, the old row
        // is removed first. A text column skipped above then gets its default instead of keeping
        // the earlier value. For example, saving a User with only id, type and role over a stored
        // contact resets its name and avatar to the default.
        db.replace(TABLE_NAME, null, values);
    }
}
