/*
 * Does the same table mapping as Me$Adapter, but for a ModelContainer: a keyed set of column
 * values standing in for a Me object. Each value is fetched with getValue by column name and cast
 * to that column's type. Because the values are boxed objects, every column, numeric ones
 * included, can be missing or null, and the binders write SQL NULL for such a value instead of 0.
 * columnMap records the Java type of each column for getClassForColumn. toModel turns a container
 * into a real Me, and loadFromCursor fills a container from a query row using the table's column
 * names as keys.
 */
package com.draronia.zipt.database.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.raizlabs.android.dbflow.sql.builder.Condition;
import com.raizlabs.android.dbflow.sql.builder.ConditionQueryBuilder;
import com.raizlabs.android.dbflow.structure.container.ModelContainer;
import com.raizlabs.android.dbflow.structure.container.ModelContainerAdapter;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds no per-row state: the row being written or read always arrives as the ModelContainer
 * argument, and the only field, columnMap, is fixed at construction.
 */
public final class Me$Container extends ModelContainerAdapter<Me> {
  /**
   * Keyed by the mixed-case column names of the table; it is filled once in the constructor and
   * only read afterwards.
   */
  private final Map<String, Class<?>> columnMap;

  /**
   * Lists all eighteen columns, id included, so getClassForColumn can answer for every column the
   * creation query in Me$Adapter defines.
   */
  public Me$Container() {
    columnMap=new HashMap<>();
    // Primitive class objects such as long.class record the model's field types, while the binders
    // below read the same values back as boxed Long and Integer.
    columnMap.put("id", long.class);
    columnMap.put("name", String.class);
    columnMap.put("email", String.class);
    columnMap.put("userPhotoPath", String.class);
    columnMap.put("webPhotoUrl", String.class);
    columnMap.put("myCountryPhoneCode", String.class);
    columnMap.put("myPhoneNumber", String.class);
    columnMap.put("isTopUpOn", int.class);
    columnMap.put("topUpAlertAmount", int.class);
    columnMap.put("timeStamp", long.class);
    columnMap.put("dateOfBirthTimestamp", long.class);
    columnMap.put("nationality", String.class);
    columnMap.put("pushToken", String.class);
    columnMap.put("chatToken", String.class);
    columnMap.put("balance", String.class);
    columnMap.put("ambassadors", String.class);
    columnMap.put("gender", String.class);
    columnMap.put("registrationTimestamp", String.class);
  }

  @Override
  public final Class<?> getClassForColumn(String colName) {
    return columnMap.get(colName);
  }

  @Override
  public final Class<Me> getModelClass() {
    return Me.class;
  }

  @Override
  public final String getTableName() {
    return "Me";
  }

  @Override
  public final void bindToStatement(SQLiteStatement sqLiteStatement, ModelContainer<Me, ?> modelContainer) {
    // getValue returns Object, so the cast comes before the null check; casting null succeeds in
    // Java, and the null is then bound as NULL.
    String name = (String) modelContainer.getValue("name");
    if (name != null) {
      sqLiteStatement.bindString(1, (String) name);
    } else {
      sqLiteStatement.bindNull(1);
    }
    String email = (String) modelContainer.getValue("email");
    if (email != null) {
      sqLiteStatement.bindString(2, (String) email);
    } else {
      sqLiteStatement.bindNull(2);
    }
    String userPhotoPath = (String) modelContainer.getValue("userPhotoPath");
    if (userPhotoPath != null) {
      userPhotoPath = (String) userPhotoPath;
      sqLiteStatement.bindString(3, userPhotoPath);
    } else {
      sqLiteStatement.bindNull(3);
    }
    String webPhotoUrl = (String) modelContainer.getValue("webPhotoUrl");
    if (webPhotoUrl != null) {
      webPhotoUrl = (String) webPhotoUrl;
      sqLiteStatement.bindString(4, webPhotoUrl);
    } else {
      sqLiteStatement.bindNull(4);
    }
    String myCountryPhoneCode = (String) modelContainer.getValue("myCountryPhoneCode");
    if (myCountryPhoneCode != null) {
      sqLiteStatement.bindString(5, (String) myCountryPhoneCode);
    } else {
      sqLiteStatement.bindNull(5);
    }
    String myPhoneNumber = (String) modelContainer.getValue("myPhoneNumber");
    if (myPhoneNumber != null) {
      sqLiteStatement.bindString(6, (String) myPhoneNumber);
    } else {
      sqLiteStatement.bindNull(6);
    }
    // The numeric values are boxed here, so unlike in the adapter a missing isTopUpOn becomes NULL
    // in the row, not 0. Non-null values widen to long for bindLong; for example, Integer 1 binds
    // as 1L.
    Integer isTopUpOn = (Integer) modelContainer.getValue("isTopUpOn");
    if (isTopUpOn != null) {
      sqLiteStatement.bindLong(7, (Integer) isTopUpOn);
    } else {
      sqLiteStatement.bindNull(7);
    }
    Integer topUpAlertAmount = (Integer) modelContainer.getValue("topUpAlertAmount");
    if (topUpAlertAmount != null) {
      sqLiteStatement.bindLong(8, (Integer) topUpAlertAmount);
    } else {
      sqLiteStatement.bindNull(8);
    }
    // Both timestamps are read as Long; an Integer stored under either name fails the cast even
    // though bindLong could hold its value.
    Long timeStamp = (Long) modelContainer.getValue("timeStamp");
    if (timeStamp != null) {
      sqLiteStatement.bindLong(9, (Long) timeStamp);
    } else {
      sqLiteStatement.bindNull(9);
    }
    Long dateOfBirthTimestamp = (Long) modelContainer.getValue("dateOfBirthTimestamp");
    if (dateOfBirthTimestamp != null) {
      sqLiteStatement.bindLong(10, (Long) dateOfBirthTimestamp);
    } else {
      sqLiteStatement.bindNull(10);
    }
    String nationality = (String) modelContainer.getValue("nationality");
    if (nationality != null) {
      sqLiteStatement.bindString(11, (String) nationality);
    } else {
      sqLiteStatement.bindNull(11);
    }
    String pushToken = (String) modelContainer.getValue("pushToken");
    if (pushToken != null) {
      sqLiteStatement.bindString(12, (String) pushToken);
    } else {
      sqLiteStatement.bindNull(12);
    }
    String chatToken = (String) modelContainer.getValue("chatToken");
    if (chatToken != null) {
      sqLiteStatement.bindString(13, (String) chatToken);
    } else {
      sqLiteStatement.bindNull(13);
    }
    String balance = (String) modelContainer.getValue("balance");
    if (balance != null) {
      sqLiteStatement.bindString(14, (String) balance);
    } else {
      sqLiteStatement.bindNull(14);
    }
    String ambassadors = (String) modelContainer.getValue("ambassadors");
    if (ambassadors != null) {
      sqLiteStatement.bindString(15, (String) ambassadors);
    } else {
      sqLiteStatement.bindNull(15);
    }
    String gender = (String) modelContainer.getValue("gender");
    if (gender != null) {
      sqLiteStatement.bindString(16, (String) gender);
    } else {
      sqLiteStatement.bindNull(16);
    }
    // registrationTimestamp is a TEXT column, not a number, so it is read as String and bound with
    // bindString like the other text columns.
    String registrationTimestamp = (String) modelContainer.getValue("registrationTimestamp");
    if (registrationTimestamp != null) {
      registrationTimestamp = (String) registrationTimestamp;
      sqLiteStatement.bindString(17, registrationTimestamp);
    } else {
      sqLiteStatement.bindNull(17);
    }
  }

  @Override
  public final void bindToContentValues(ContentValues contentValues,
      ModelContainer<Me, ?> modelContainer) {
    Long id = (Long) modelContainer.getValue("id");
    if (id != null) {
      contentValues.put("id", (Long) id);
    } else {
      contentValues.putNull("id");
    }
    String name = (String) modelContainer.getValue("name");
    if (name != null) {
      contentValues.put("name", (String) name);
    } else {
      contentValues.putNull("name");
    }
    String email = (String) modelContainer.getValue("email");
    if (email != null) {
      contentValues.put("email", (String) email);
    } else {
      contentValues.putNull("email");
    }
    String userPhotoPath = (String) modelContainer.getValue("userPhotoPath");
    if (userPhotoPath != null) {
      userPhotoPath = (String) userPhotoPath;
      contentValues.put("userPhotoPath", userPhotoPath);
    } else {
      contentValues.putNull("userPhotoPath");
    }
    String webPhotoUrl = (String) modelContainer.getValue("webPhotoUrl");
    if (webPhotoUrl != null) {
      webPhotoUrl = (String) webPhotoUrl;
      contentValues.put("webPhotoUrl", webPhotoUrl);
    } else {
      contentValues.putNull("webPhotoUrl");
    }
    String myCountryPhoneCode = (String) modelContainer.getValue("myCountryPhoneCode");
    if (myCountryPhoneCode != null) {
      contentValues.put("myCountryPhoneCode", (String) myCountryPhoneCode);
    } else {
      contentValues.putNull("myCountryPhoneCode");
    }
    String myPhoneNumber = (String) modelContainer.getValue("myPhoneNumber");
    if (myPhoneNumber != null) {
      contentValues.put("myPhoneNumber", (String) myPhoneNumber);
    } else {
      contentValues.putNull("myPhoneNumber");
    }
    // Numeric columns follow the same rule as strings: a missing value becomes putNull, so a
    // partly filled container yields NULL for every column it lacks rather than an omitted key.
    Integer isTopUpOn = (Integer) modelContainer.getValue("isTopUpOn");
    if (isTopUpOn != null) {
      contentValues.put("isTopUpOn", (Integer) isTopUpOn);
    } else {
      contentValues.putNull("isTopUpOn");
    }
    Integer topUpAlertAmount = (Integer) modelContainer.getValue("topUpAlertAmount");
    if (topUpAlertAmount != null) {
      topUpAlertAmount = (Integer) topUpAlertAmount;
      contentValues.put("topUpAlertAmount", topUpAlertAmount);
    } else {
      contentValues.putNull("topUpAlertAmount");
    }
    Long timeStamp = (Long) modelContainer.getValue("timeStamp");
    if (timeStamp != null) {
      timeStamp = (Long) timeStamp;
      contentValues.put("timeStamp", timeStamp);
    } else {
      contentValues.putNull("timeStamp");
    }
    Long dateOfBirthTimestamp = (Long) modelContainer.getValue("dateOfBirthTimestamp");
    if (dateOfBirthTimestamp != null) {
      contentValues.put("dateOfBirthTimestamp", (Long) dateOfBirthTimestamp);
    } else {
      contentValues.putNull("dateOfBirthTimestamp");
    }
    String nationality = (String) modelContainer.getValue("nationality");
    if (nationality != null) {
      contentValues.put("nationality", (String) nationality);
    } else {
      contentValues.putNull("nationality");
    }
    String pushToken = (String) modelContainer.getValue("pushToken");
    if (pushToken != null) {
      contentValues.put("pushToken", (String) pushToken);
    } else {
      contentValues.putNull("pushToken");
    }
    String chatToken = (String) modelContainer.getValue("chatToken");
    if (chatToken != null) {
      contentValues.put("chatToken", (String) chatToken);
    } else {
      contentValues.putNull("chatToken");
    }
    String balance = (String) modelContainer.getValue("balance");
    if (balance != null) {
      contentValues.put("balance", (String) balance);
    } else {
      contentValues.putNull("balance");
    }
    String ambassadors = (String) modelContainer.getValue("ambassadors");
    if (ambassadors != null) {
      contentValues.put("ambassadors", (String) ambassadors);
    } else {
      contentValues.putNull("ambassadors");
    }
    String gender = (String) modelContainer.getValue("gender");
    if (gender != null) {
      contentValues.put("gender", (String) gender);
    } else {
      contentValues.putNull("gender");
    }
    String registrationTimestamp = (String) modelContainer.getValue("registrationTimestamp");
    if (registrationTimestamp != null) {
      registrationTimestamp = (String) registrationTimestamp;
      contentValues.put("registrationTimestamp", registrationTimestamp);
    } else {
      contentValues.putNull("registrationTimestamp");
    }
  }

  @Override
  public final void bindToInsertValues(ContentValues contentValues,
      ModelContainer<Me, ?> modelContainer) {
    String name = (String) modelContainer.getValue("name");
    if (name != null) {
      contentValues.put("name", (String) name);
    } else {
      contentValues.putNull("name");
    }
    String email = (String) modelContainer.getValue("email");
    if (email != null) {
      contentValues.put("email", (String) email);
    } else {
      contentValues.putNull("email");
    }
    String userPhotoPath = (String) modelContainer.getValue("userPhotoPath");
    if (userPhotoPath != null) {
      userPhotoPath = (String) userPhotoPath;
      contentValues.put("userPhotoPath", userPhotoPath);
    } else {
      contentValues.putNull("userPhotoPath");
    }
    String webPhotoUrl = (String) modelContainer.getValue("webPhotoUrl");
    if (webPhotoUrl != null) {
      webPhotoUrl = (String) webPhotoUrl;
      contentValues.put("webPhotoUrl", webPhotoUrl);
    } else {
      contentValues.putNull("webPhotoUrl");
    }
    String myCountryPhoneCode = (String) modelContainer.getValue("myCountryPhoneCode");
    if (myCountryPhoneCode != null) {
      contentValues.put("myCountryPhoneCode", (String) myCountryPhoneCode);
    } else {
      contentValues.putNull("myCountryPhoneCode");
    }
    String myPhoneNumber = (String) modelContainer.getValue("myPhoneNumber");
    if (myPhoneNumber != null) {
      contentValues.put("myPhoneNumber", (String) myPhoneNumber);
    } else {
      contentValues.putNull("myPhoneNumber");
    }
    Integer isTopUpOn = (Integer) modelContainer.getValue("isTopUpOn");
    if (isTopUpOn != null) {
      contentValues.put("isTopUpOn", (Integer) isTopUpOn);
    } else {
      contentValues.putNull("isTopUpOn");
    }
    Integer topUpAlertAmount = (Integer) modelContainer.getValue("topUpAlertAmount");
    if (topUpAlertAmount != null) {
      topUpAlertAmount = (Integer) topUpAlertAmount;
      contentValues.put("topUpAlertAmount", topUpAlertAmount);
    } else {
      contentValues.putNull("topUpAlertAmount");
    }
    Long timeStamp = (Long) modelContainer.getValue("timeStamp");
    if (timeStamp != null) {
      timeStamp = (Long) timeStamp;
      contentValues.put("timeStamp", timeStamp);
    } else {
      contentValues.putNull("timeStamp");
    }
    Long dateOfBirthTimestamp = (Long) modelContainer.getValue("dateOfBirthTimestamp");
    if (dateOfBirthTimestamp != null) {
      contentValues.put("dateOfBirthTimestamp", (Long) dateOfBirthTimestamp);
    } else {
      // An explicit NULL from putNull is stored as NULL. The column's DEFAULT 0 applies only when
      // the column is left out of an insert entirely, which this method never does.
      contentValues.putNull("dateOfBirthTimestamp");
    }
    String nationality = (String) modelContainer.getValue("nationality");
    if (nationality != null) {
      contentValues.put("nationality", (String) nationality);
    } else {
      contentValues.putNull("nationality");
    }
    String pushToken = (String) modelContainer.getValue("pushToken");
    if (pushToken != null) {
      contentValues.put("pushToken", (String) pushToken);
    } else {
      contentValues.putNull("pushToken");
    }
    String chatToken = (String) modelContainer.getValue("chatToken");
    if (chatToken != null) {
      contentValues.put("chatToken", (String) chatToken);
    } else {
      contentValues.putNull("chatToken");
    }
    String balance = (String) modelContainer.getValue("balance");
    if (balance != null) {
      contentValues.put("balance", (String) balance);
    } else {
      contentValues.putNull("balance");
    }
    String ambassadors = (String) modelContainer.getValue("ambassadors");
    if (ambassadors != null) {
      contentValues.put("ambassadors", (String) ambassadors);
    } else {
      contentValues.putNull("ambassadors");
    }
    String gender = (String) modelContainer.getValue("gender");
    if (gender != null) {
      contentValues.put("gender", (String) gender);
    } else {
      contentValues.putNull("gender");
    }
    String registrationTimestamp = (String) modelContainer.getValue("registrationTimestamp");
    if (registrationTimestamp != null) {
      contentValues.put("registrationTimestamp", (String) registrationTimestamp);
    } else {
      contentValues.putNull("registrationTimestamp");
    }
  }

  @Override
  public final boolean exists(ModelContainer<Me, ?> modelContainer) {
    Long id = (Long) modelContainer.getValue("id");
    return id != null && id > 0;
  }

  @Override
  public final ConditionQueryBuilder<Me> getPrimaryModelWhere(ModelContainer<Me, ?> modelContainer) {
    return new ConditionQueryBuilder<Me>(Me.class, Condition.column("id").is(modelContainer.getValue("id")));
  }

  @Override
  public final Me toModel(ModelContainer<Me, ?> modelContainer) {
    Me model = new Me();
    Object id = modelContainer.getValue("id");
    if (id != null) {
      // Unboxes into the primitive field; a value that is not a Long, such as an Integer, throws
      // ClassCastException.
      model.id = (Long) id;
    }
    Object name = modelContainer.getValue("name");
    if (name != null) {
      model.name = (String) name;
    }
    Object email = modelContainer.getValue("email");
    if (email != null) {
      model.email = (String) email;
    }
    Object userPhotoPath = modelContainer.getValue("userPhotoPath");
    if (userPhotoPath != null) {
      userPhotoPath = (String) userPhotoPath;
      model.userPhotoPath = (String) userPhotoPath;
    }
    Object webPhotoUrl = modelContainer.getValue("webPhotoUrl");
    if (webPhotoUrl != null) {
      webPhotoUrl = (String) webPhotoUrl;
      model.webPhotoUrl = (String) webPhotoUrl;
    }
    Object myCountryPhoneCode = modelContainer.getValue("myCountryPhoneCode");
    if (myCountryPhoneCode != null) {
      model.myCountryPhoneCode = (String) myCountryPhoneCode;
    }
    Object myPhoneNumber = modelContainer.getValue("myPhoneNumber");
    if (myPhoneNumber != null) {
      model.myPhoneNumber = (String) myPhoneNumber;
    }
    Object isTopUpOn = modelContainer.getValue("isTopUpOn");
    if (isTopUpOn != null) {
      // isTopUpOn and topUpAlertAmount must be stored as Integer to unbox into the int fields; a
      // Long here throws ClassCastException.
      model.isTopUpOn = (Integer) isTopUpOn;
    }
    Object topUpAlertAmount = modelContainer.getValue("topUpAlertAmount");
    if (topUpAlertAmount != null) {
      model.topUpAlertAmount = (Integer) topUpAlertAmount;
    }
    Object timeStamp = modelContainer.getValue("timeStamp");
    if (timeStamp != null) {
      model.timeStamp = (Long) timeStamp;
    }
    Object dateOfBirthTimestamp = modelContainer.getValue("dateOfBirthTimestamp");
    if (dateOfBirthTimestamp != null) {
      model.dateOfBirthTimestamp = (Long) dateOfBirthTimestamp;
    }
    Object nationality = modelContainer.getValue("nationality");
    if (nationality != null) {
      model.nationality = (String) nationality;
    }
    Object pushToken = modelContainer.getValue("pushToken");
    if (pushToken != null) {
      model.pushToken = (String) pushToken;
    }
    Object chatToken = modelContainer.getValue("chatToken");
    if (chatToken != null) {
      model.chatToken = (String) chatToken;
    }
    Object balance = modelContainer.getValue("balance");
    if (balance != null) {
      model.balance = (String) balance;
    }
    Object ambassadors = modelContainer.getValue("ambassadors");
    if (ambassadors != null) {
      model.ambassadors = (String) ambassadors;
    }
    Object gender = modelContainer.getValue("gender");
    if (gender != null) {
      model.gender = (String) gender;
    }
    Object registrationTimestamp = modelContainer.getValue("registrationTimestamp");
    if (registrationTimestamp != null) {
      registrationTimestamp = (String) registrationTimestamp;
      model.registrationTimestamp = (String) registrationTimestamp;
    }
    return model;
  }

  @Override
  public final void loadFromCursor(Cursor cursor, ModelContainer<Me, ?> modelContainer) {
    int index_id = cursor.getColumnIndex("id");
    if (index_id != -1) {
      // getLong returns a primitive that put boxes to Long, which matches the (Long) casts in the
      // binders and in toModel; the int columns likewise become Integer.
      modelContainer.put("id", cursor.getLong(index_id));
    }
    int index_name = cursor.getColumnIndex("name");
    if (index_name != -1) {
      if (cursor.isNull(index_name)) {
        modelContainer.put("name", null);
      } else {
        modelContainer.put("name", cursor.getString(index_name));
      }
    }
    int index_email = cursor.getColumnIndex("email");
    if (index_email != -1) {
      if (cursor.isNull(index_email)) {
        modelContainer.put("email", null);
      } else {
        modelContainer.put("email", cursor.getString(index_email));
      }
    }
    int index_userPhotoPath = cursor.getColumnIndex("userPhotoPath");
    if (index_userPhotoPath != -1) {
      if (cursor.isNull(index_userPhotoPath)) {
        modelContainer.put("userPhotoPath", null);
      } else {
        modelContainer.put("userPhotoPath", cursor.getString(index_userPhotoPath));
      }
    }
    int index_webPhotoUrl = cursor.getColumnIndex("webPhotoUrl");
    if (index_webPhotoUrl != -1) {
      if (cursor.isNull(index_webPhotoUrl)) {
        modelContainer.put("webPhotoUrl", null);
      } else {
        modelContainer.put("webPhotoUrl", cursor.getString(index_webPhotoUrl));
      }
    }
    int index_myCountryPhoneCode = cursor.getColumnIndex("myCountryPhoneCode");
    if (index_myCountryPhoneCode != -1) {
      if (cursor.isNull(index_myCountryPhoneCode)) {
        modelContainer.put("myCountryPhoneCode", null);
      } else {
        modelContainer.put("myCountryPhoneCode", cursor.getString(index_myCountryPhoneCode));
      }
    }
    int index_myPhoneNumber = cursor.getColumnIndex("myPhoneNumber");
    if (index_myPhoneNumber != -1) {
      if (cursor.isNull(index_myPhoneNumber)) {
        modelContainer.put("myPhoneNumber", null);
      } else {
        modelContainer.put("myPhoneNumber", cursor.getString(index_myPhoneNumber));
      }
    }
    // Numeric columns get no isNull check, so whatever getInt or getLong returns for a NULL cell
    // is stored instead of null.
    int index_isTopUpOn = cursor.getColumnIndex("isTopUpOn");
    if (index_isTopUpOn != -1) {
      modelContainer.put("isTopUpOn", cursor.getInt(index_isTopUpOn));
    }
    int index_topUpAlertAmount = cursor.getColumnIndex("topUpAlertAmount");
    if (index_topUpAlertAmount != -1) {
      modelContainer.put("topUpAlertAmount", cursor.getInt(index_topUpAlertAmount));
    }
    int index_timeStamp = cursor.getColumnIndex("timeStamp");
    if (index_timeStamp != -1) {
      modelContainer.put("timeStamp", cursor.getLong(index_timeStamp));
    }
    int index_dateOfBirthTimestamp = cursor.getColumnIndex("dateOfBirthTimestamp");
    if (index_dateOfBirthTimestamp != -1) {
      modelContainer.put("dateOfBirthTimestamp", cursor.getLong(index_dateOfBirthTimestamp));
    }
    int index_nationality = cursor.getColumnIndex("nationality");
    if (index_nationality != -1) {
      if (cursor.isNull(index_nationality)) {
        modelContainer.put("nationality", null);
      } else {
        modelContainer.put("nationality", cursor.getString(index_nationality));
      }
    }
    int index_pushToken = cursor.getColumnIndex("pushToken");
    if (index_pushToken != -1) {
      if (cursor.isNull(index_pushToken)) {
        modelContainer.put("pushToken", null);
      } else {
        modelContainer.put("pushToken", cursor.getString(index_pushToken));
      }
    }
    int index_chatToken = cursor.getColumnIndex("chatToken");
    if (index_chatToken != -1) {
      if (cursor.isNull(index_chatToken)) {
        modelContainer.put("chatToken", null);
      } else {
        modelContainer.put("chatToken", cursor.getString(index_chatToken));
      }
    }
    int index_balance = cursor.getColumnIndex("balance");
    if (index_balance != -1) {
      if (cursor.isNull(index_balance)) {
        modelContainer.put("balance", null);
      } else {
        modelContainer.put("balance", cursor.getString(index_balance));
      }
    }
    int index_ambassadors = cursor.getColumnIndex("ambassadors");
    if (index_ambassadors != -1) {
      if (cursor.isNull(index_ambassadors)) {
        modelContainer.put("ambassadors", null);
      } else {
        modelContainer.put("ambassadors", cursor.getString(index_ambassadors));
      }
    }
    int index_gender = cursor.getColumnIndex("gender");
    if (index_gender != -1) {
      if (cursor.isNull(index_gender)) {
        modelContainer.put("gender", null);
      } else {
        modelContainer.put("gender", cursor.getString(index_gender));
      }
    }
    int index_registrationTimestamp = cursor.getColumnIndex("registrationTimestamp");
    if (index_registrationTimestamp != -1) {
      if (cursor.isNull(index_registrationTimestamp)) {
        modelContainer.put("registrationTimestamp", null);
      } else {
        modelContainer.put("registrationTimestamp", cursor.getString(index_registrationTimestamp));
      }
    }
  }

  @Override
  public final void updateAutoIncrement(ModelContainer<Me, ?> modelContainer, long id) {
    modelContainer.put("id", id);
  }

  @Override
  public final long getAutoIncrementingId(ModelContainer<Me, ?> modelContainer) {
    // Casting and then unboxing to long throws NullPointerException when the container holds no
    // id, so this must only be called once an id has been put.
    long id = (Long) modelContainer.getValue("id");
    return id;
  }
}
