// Stand-in for DBFlow 2.2 (not served by any registry): base of the results of custom selects.
package com.raizlabs.android.dbflow.structure;

public abstract class BaseQueryModel {
}
