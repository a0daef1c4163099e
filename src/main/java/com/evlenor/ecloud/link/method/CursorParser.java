package com.evlenor.ecloud.link.method;

import android.database.Cursor;

public interface CursorParser {
	
	void parse(Cursor cursor);
}
