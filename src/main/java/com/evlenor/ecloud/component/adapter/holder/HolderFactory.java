/*
 * Builds a holder by reflection from the class that the relations object registered for a view
 * type.
 */
package com.evlenor.ecloud.component.adapter.holder;

import android.content.Context;
import android.view.ViewGroup;

import com.evlenor.ecloud.component.adapter.relations.BaseRelations;
import com.evlenor.ecloud.utils.LogHelper;

import java.lang.reflect.Constructor;

/**
 * 按关联类中登记的 holder 类创建 holder（构造参数：Context, BaseRelations, ViewGroup, int）
 */
public class HolderFactory {

	public static BaseHolder createHolder(Context context, BaseRelations relations, ViewGroup parent, int type) {
		Class<? extends BaseHolder> holderClass = relations.getHolderClass(type);
		// An unregistered type is logged and returns null rather than throwing.
		if (holderClass == null) {
			LogHelper.e("No holder registered for view type " + type);
			return null;
		}
		try {
			Constructor<? extends BaseHolder> constructor =
					holderClass.getDeclaredConstructor(Context.class, BaseRelations.class, ViewGroup.class, int.class);
			// setAccessible lets a holder declare this constructor private or package-private.
			constructor.setAccessible(true);
			return constructor.newInstance(context, relations, parent, type);
		} catch (Exception e) {
			// Any reflective failure, such as a missing four-argument constructor or an exception
			// thrown inside it, becomes an unchecked exception that carries the holder class name.
			throw new IllegalStateException("Cannot create " + holderClass.getName(), e);
		}
	}
}
