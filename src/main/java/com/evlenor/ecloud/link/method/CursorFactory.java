package com.evlenor.ecloud.link.method;

import android.database.Cursor;

public interface CursorFactory {

	Cursor getCursor();
}
