package com.draronia.zipt.extendables;

import com.raizlabs.android.dbflow.structure.BaseModel;

/**
 * Common base of the app's DBFlow rows (Chat, Me, Numbers, Users, Message, ...).
 */
public abstract class BaseModelDatabase extends BaseModel {
}
