/*
 * Maps the Me model to and from rows of the SQLite table "Me" for the DBFlow library. Writing goes
 * through three binders that copy the same seventeen data fields in one fixed order.
 * bindToStatement fills the compiled insert, bindToContentValues fills a value set that also
 * carries id, and bindToInsertValues fills one without it. Reading goes through loadFromCursor,
 * which copies only the columns a cursor actually has. The id column is auto-incremented:
 * updateAutoIncrement stores a generated id back on the model, and exists, getPrimaryModelWhere
 * and getAutoIncrementingId all depend on that id.
 */
package com.draronia.zipt.database.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.raizlabs.android.dbflow.sql.builder.Condition;
import com.raizlabs.android.dbflow.sql.builder.ConditionQueryBuilder;
import com.raizlabs.android.dbflow.structure.ModelAdapter;

/**
 * Holds no fields, so one instance can serve every Me row; each method works only on the
 * statement, values, cursor or model passed to it.
 */
public final class Me$Adapter extends ModelAdapter<Me> {
  @Override
  public final Class<Me> getModelClass() {
    return Me.class;
  }

  @Override
  public final String getTableName() {
    // Must match the table named in the insert and creation queries, or reads and writes would
    // address a different table from the one that was created.
    return "Me";
  }

  @Override
  protected final String getInsertStatementQuery() {
    // The seventeen placeholders are filled by position in bindToStatement, so adding, removing or
    // reordering a column here needs the same change there. The id column is left out so SQLite
    // assigns it through AUTOINCREMENT. The column names are upper case while the creation query
    // uses mixed case; SQLite matches column names without regard to case, so both refer to the
    // same columns.
    return "INSERT INTO `Me` (`NAME`, `EMAIL`, `USERPHOTOPATH`, `WEBPHOTOURL`, `MYCOUNTRYPHONECODE`, `MYPHONENUMBER`, `ISTOPUPON`, `TOPUPALERTAMOUNT`, `TIMESTAMP`, `DATEOFBIRTHTIMESTAMP`, `NATIONALITY`, `PUSHTOKEN`, `CHATTOKEN`, `BALANCE`, `AMBASSADORS`, `GENDER`, `REGISTRATIONTIMESTAMP`) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
  }

  @Override
  public final void bindToStatement(SQLiteStatement sqLiteStatement, Me me) {
    if (me.name != null) {
      sqLiteStatement.bindString(1, me.name);
    } else {
      sqLiteStatement.bindNull(1);
    }
    if (me.email != null) {
      sqLiteStatement.bindString(2, me.email);
    } else {
      sqLiteStatement.bindNull(2);
    }
    if (me.userPhotoPath != null) {
      sqLiteStatement.bindString(3, me.userPhotoPath);
    } else {
      sqLiteStatement.bindNull(3);
    }
    if (me.webPhotoUrl != null) {
      sqLiteStatement.bindString(4, me.webPhotoUrl);
    } else {
      sqLiteStatement.bindNull(4);
    }
    if (me.myCountryPhoneCode != null) {
      sqLiteStatement.bindString(5, me.myCountryPhoneCode);
    } else {
      sqLiteStatement.bindNull(5);
    }
    if (me.myPhoneNumber != null) {
      sqLiteStatement.bindString(6, me.myPhoneNumber);
    } else {
      sqLiteStatement.bindNull(6);
    }
    // The four numeric fields are primitives and cannot be null, so they are bound directly; a
    // model that never set them writes 0.
    sqLiteStatement.bindLong(7, me.isTopUpOn);
    sqLiteStatement.bindLong(8, me.topUpAlertAmount);
    sqLiteStatement.bindLong(9, me.timeStamp);
    sqLiteStatement.bindLong(10, me.dateOfBirthTimestamp);
    if (me.nationality != null) {
      sqLiteStatement.bindString(11, me.nationality);
    } else {
      sqLiteStatement.bindNull(11);
    }
    if (me.pushToken != null) {
      sqLiteStatement.bindString(12, me.pushToken);
    } else {
      sqLiteStatement.bindNull(12);
    }
    if (me.chatToken != null) {
      sqLiteStatement.bindString(13, me.chatToken);
    } else {
      sqLiteStatement.bindNull(13);
    }
    if (me.balance != null) {
      sqLiteStatement.bindString(14, me.balance);
    } else {
      sqLiteStatement.bindNull(14);
    }
    if (me.ambassadors != null) {
      sqLiteStatement.bindString(15, me.ambassadors);
    } else {
      sqLiteStatement.bindNull(15);
    }
    if (me.gender != null) {
      sqLiteStatement.bindString(16, me.gender);
    } else {
      sqLiteStatement.bindNull(16);
    }
    if (me.registrationTimestamp != null) {
      sqLiteStatement.bindString(17, me.registrationTimestamp);
    } else {
      sqLiteStatement.bindNull(17);
    }
  }

  @Override
  public final void bindToContentValues(ContentValues contentValues, Me me) {
    // id is a primitive long, so a model that has never received a generated id puts 0 here.
    contentValues.put("id", me.id);
    if (me.name != null) {
      contentValues.put("name", me.name);
    } else {
      contentValues.putNull("name");
    }
    if (me.email != null) {
      contentValues.put("email", me.email);
    } else {
      contentValues.putNull("email");
    }
    if (me.userPhotoPath != null) {
      contentValues.put("userPhotoPath", me.userPhotoPath);
    } else {
      contentValues.putNull("userPhotoPath");
    }
    if (me.webPhotoUrl != null) {
      contentValues.put("webPhotoUrl", me.webPhotoUrl);
    } else {
      contentValues.putNull("webPhotoUrl");
    }
    if (me.myCountryPhoneCode != null) {
      contentValues.put("myCountryPhoneCode", me.myCountryPhoneCode);
    } else {
      contentValues.putNull("myCountryPhoneCode");
    }
    if (me.myPhoneNumber != null) {
      contentValues.put("myPhoneNumber", me.myPhoneNumber);
    } else {
      contentValues.putNull("myPhoneNumber");
    }
    contentValues.put("isTopUpOn", me.isTopUpOn);
    contentValues.put("topUpAlertAmount", me.topUpAlertAmount);
    contentValues.put("timeStamp", me.timeStamp);
    contentValues.put("dateOfBirthTimestamp", me.dateOfBirthTimestamp);
    if (me.nationality != null) {
      contentValues.put("nationality", me.nationality);
    } else {
      contentValues.putNull("nationality");
    }
    if (me.pushToken != null) {
      contentValues.put("pushToken", me.pushToken);
    } else {
      contentValues.putNull("pushToken");
    }
    if (me.chatToken != null) {
      contentValues.put("chatToken", me.chatToken);
    } else {
      contentValues.putNull("chatToken");
    }
    if (me.balance != null) {
      contentValues.put("balance", me.balance);
    } else {
      contentValues.putNull("balance");
    }
    if (me.ambassadors != null) {
      contentValues.put("ambassadors", me.ambassadors);
    } else {
      contentValues.putNull("ambassadors");
    }
    if (me.gender != null) {
      contentValues.put("gender", me.gender);
    } else {
      contentValues.putNull("gender");
    }
    if (me.registrationTimestamp != null) {
      contentValues.put("registrationTimestamp", me.registrationTimestamp);
    } else {
      contentValues.putNull("registrationTimestamp");
    }
  }

  @Override
  public final void bindToInsertValues(ContentValues contentValues, Me me) {
    if (me.name != null) {
      contentValues.put("name", me.name);
    } else {
      contentValues.putNull("name");
    }
    if (me.email != null) {
      contentValues.put("email", me.email);
    } else {
      contentValues.putNull("email");
    }
    if (me.userPhotoPath != null) {
      contentValues.put("userPhotoPath", me.userPhotoPath);
    } else {
      contentValues.putNull("userPhotoPath");
    }
    if (me.webPhotoUrl != null) {
      contentValues.put("webPhotoUrl", me.webPhotoUrl);
    } else {
      contentValues.putNull("webPhotoUrl");
    }
    if (me.myCountryPhoneCode != null) {
      contentValues.put("myCountryPhoneCode", me.myCountryPhoneCode);
    } else {
      contentValues.putNull("myCountryPhoneCode");
    }
    if (me.myPhoneNumber != null) {
      contentValues.put("myPhoneNumber", me.myPhoneNumber);
    } else {
      contentValues.putNull("myPhoneNumber");
    }
    contentValues.put("isTopUpOn", me.isTopUpOn);
    contentValues.put("topUpAlertAmount", me.topUpAlertAmount);
    contentValues.put("timeStamp", me.timeStamp);
    contentValues.put("dateOfBirthTimestamp", me.dateOfBirthTimestamp);
    if (me.nationality != null) {
      contentValues.put("nationality", me.nationality);
    } else {
      contentValues.putNull("nationality");
    }
    if (me.pushToken != null) {
      contentValues.put("pushToken", me.pushToken);
    } else {
      contentValues.putNull("pushToken");
    }
    if (me.chatToken != null) {
      contentValues.put("chatToken", me.chatToken);
    } else {
      contentValues.putNull("chatToken");
    }
    if (me.balance != null) {
      contentValues.put("balance", me.balance);
    } else {
      contentValues.putNull("balance");
    }
    if (me.ambassadors != null) {
      contentValues.put("ambassadors", me.ambassadors);
    } else {
      contentValues.putNull("ambassadors");
    }
    if (me.gender != null) {
      contentValues.put("gender", me.gender);
    } else {
      contentValues.putNull("gender");
    }
    if (me.registrationTimestamp != null) {
      contentValues.put("registrationTimestamp", me.registrationTimestamp);
    } else {
      contentValues.putNull("registrationTimestamp");
    }
  }

  @Override
  public final boolean exists(Me me) {
    return me.id > 0;
  }

  @Override
  public final void loadFromCursor(Cursor cursor, Me me) {
    int index_id = cursor.getColumnIndex("id");
    if (index_id != -1) {
      me.id = cursor.getLong(index_id);
    }
    int index_name = cursor.getColumnIndex("name");
    if (index_name != -1) {
      // String columns test isNull first so that a SQL NULL becomes a Java null rather than being
      // read through getString.
      if (cursor.isNull(index_name)) {
        me.name = null;
      } else {
        me.name = cursor.getString(index_name);
      }
    }
    int index_email = cursor.getColumnIndex("email");
    if (index_email != -1) {
      if (cursor.isNull(index_email)) {
        me.email = null;
      } else {
        me.email = cursor.getString(index_email);
      }
    }
    int index_userPhotoPath = cursor.getColumnIndex("userPhotoPath");
    if (index_userPhotoPath != -1) {
      if (cursor.isNull(index_userPhotoPath)) {
        me.userPhotoPath = null;
      } else {
        me.userPhotoPath = cursor.getString(index_userPhotoPath);
      }
    }
    int index_webPhotoUrl = cursor.getColumnIndex("webPhotoUrl");
    if (index_webPhotoUrl != -1) {
      if (cursor.isNull(index_webPhotoUrl)) {
        me.webPhotoUrl = null;
      } else {
        me.webPhotoUrl = cursor.getString(index_webPhotoUrl);
      }
    }
    int index_myCountryPhoneCode = cursor.getColumnIndex("myCountryPhoneCode");
    if (index_myCountryPhoneCode != -1) {
      if (cursor.isNull(index_myCountryPhoneCode)) {
        me.myCountryPhoneCode = null;
      } else {
        me.myCountryPhoneCode = cursor.getString(index_myCountryPhoneCode);
      }
    }
    int index_myPhoneNumber = cursor.getColumnIndex("myPhoneNumber");
    if (index_myPhoneNumber != -1) {
      if (cursor.isNull(index_myPhoneNumber)) {
        me.myPhoneNumber = null;
      } else {
        me.myPhoneNumber = cursor.getString(index_myPhoneNumber);
      }
    }
    // The four numeric columns go into primitive fields without a null check: isTopUpOn and
    // topUpAlertAmount through getInt, the two timestamps through getLong.
    int index_isTopUpOn = cursor.getColumnIndex("isTopUpOn");
    if (index_isTopUpOn != -1) {
      me.isTopUpOn = cursor.getInt(index_isTopUpOn);
    }
    int index_topUpAlertAmount = cursor.getColumnIndex("topUpAlertAmount");
    if (index_topUpAlertAmount != -1) {
      me.topUpAlertAmount = cursor.getInt(index_topUpAlertAmount);
    }
    int index_timeStamp = cursor.getColumnIndex("timeStamp");
    if (index_timeStamp != -1) {
      me.timeStamp = cursor.getLong(index_timeStamp);
    }
    int index_dateOfBirthTimestamp = cursor.getColumnIndex("dateOfBirthTimestamp");
    if (index_dateOfBirthTimestamp != -1) {
      me.dateOfBirthTimestamp = cursor.getLong(index_dateOfBirthTimestamp);
    }
    int index_nationality = cursor.getColumnIndex("nationality");
    if (index_nationality != -1) {
      if (cursor.isNull(index_nationality)) {
        me.nationality = null;
      } else {
        me.nationality = cursor.getString(index_nationality);
      }
    }
    int index_pushToken = cursor.getColumnIndex("pushToken");
    if (index_pushToken != -1) {
      if (cursor.isNull(index_pushToken)) {
        me.pushToken = null;
      } else {
        me.pushToken = cursor.getString(index_pushToken);
      }
    }
    int index_chatToken = cursor.getColumnIndex("chatToken");
    if (index_chatToken != -1) {
      if (cursor.isNull(index_chatToken)) {
        me.chatToken = null;
      } else {
        me.chatToken = cursor.getString(index_chatToken);
      }
    }
    int index_balance = cursor.getColumnIndex("balance");
    if (index_balance != -1) {
      if (cursor.isNull(index_balance)) {
        me.balance = null;
      } else {
        me.balance = cursor.getString(index_balance);
      }
    }
    int index_ambassadors = cursor.getColumnIndex("ambassadors");
    if (index_ambassadors != -1) {
      if (cursor.isNull(index_ambassadors)) {
        me.ambassadors = null;
      } else {
        me.ambassadors = cursor.getString(index_ambassadors);
      }
    }
    int index_gender = cursor.getColumnIndex("gender");
    if (index_gender != -1) {
      if (cursor.isNull(index_gender)) {
        me.gender = null;
      } else {
        me.gender = cursor.getString(index_gender);
      }
    }
    int index_registrationTimestamp = cursor.getColumnIndex("registrationTimestamp");
    if (index_registrationTimestamp != -1) {
      if (cursor.isNull(index_registrationTimestamp)) {
        me.registrationTimestamp = null;
      } else {
        me.registrationTimestamp = cursor.getString(index_registrationTimestamp);
      }
    }
  }

  @Override
  public final void updateAutoIncrement(Me me, long id) {
    me.id = id;
  }

  @Override
  public final long getAutoIncrementingId(Me me) {
    return me.id;
  }

  @Override
  public final String getAutoIncrementingColumnName() {
    return "id";
  }

  @Override
  public final ConditionQueryBuilder<Me> getPrimaryModelWhere(Me me) {
    return new ConditionQueryBuilder<Me>(Me.class, Condition.column("id").is(me.id));
  }

  @Override
  public final ConditionQueryBuilder<Me> createPrimaryModelWhere() {
    return new ConditionQueryBuilder<Me>(Me.class, Condition.column("id").is("?"));
  }

  @Override
  public final String getCreationQuery() {
    return "CREATE TABLE IF NOT EXISTS `Me`(`id` INTEGER PRIMARY KEY AUTOINCREMENT, `name` TEXT, `email` TEXT, `userPhotoPath` TEXT, `webPhotoUrl` TEXT, `myCountryPhoneCode` TEXT, `myPhoneNumber` TEXT, `isTopUpOn` INTEGER, `topUpAlertAmount` INTEGER, `timeStamp` INTEGER, `dateOfBirthTimestamp` INTEGER DEFAULT 0, `nationality` TEXT, `pushToken` TEXT, `chatToken` TEXT, `balance` TEXT, `ambassadors` TEXT, `gender` TEXT, `registrationTimestamp` TEXT);";
  }

  @Override
  public final Me newInstance() {
    return new Me();
  }
}
