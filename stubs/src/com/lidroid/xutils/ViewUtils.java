// Stand-in for xUtils 2 (not served by any registry): binds @ViewInject fields and @OnClick methods.
package com.lidroid.xutils;

import android.view.View;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Comparator;

public class ViewUtils {

	/**
	 * Sets each @ViewInject field of the holder to view.findViewById(id) and makes a click on each
	 * @OnClick view call its method. Methods are bound in name order, so when two name the same
	 * view the last in that order is the one called.
	 */
	public static void inject(final Object holder, View view) {
		Class<?> type = holder.getClass();
		try {
			// Only @ViewInject fields are filled here; real xUtils also fills @ResInject and
			// @PreferenceInject fields.
			for (Field field : type.getDeclaredFields()) {
				ViewInject inject = field.getAnnotation(ViewInject.class);
				if (inject != null) {
					field.setAccessible(true);
					field.set(holder, view.findViewById(inject.value()));
				}
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		Method[] methods = type.getDeclaredMethods();
		Arrays.sort(methods, new Comparator<Method>() {
			@Override
			public int compare(Method a, Method b) {
				return a.getName().compareTo(b.getName());
			}
		});
		for (final Method method : methods) {
			OnClick onClick = method.getAnnotation(OnClick.class);
			if (onClick == null) {
				continue;
			}
			method.setAccessible(true);
			view.findViewById(onClick.value()).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						method.invoke(holder, v);
					} catch (Exception e) {
						throw new RuntimeException(e);
					}
				}
			});
		}
	}
}
