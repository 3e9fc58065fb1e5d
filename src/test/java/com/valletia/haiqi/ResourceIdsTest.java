package com.valletia.haiqi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourceIdsTest {

	@Test
	public void everyShippedResourceKeepsItsCommittedId() throws Exception {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		int shipped = 0;
		for (Class<?> type : R.class.getDeclaredClasses()) {
			if (type.getSimpleName().equals("styleable")) {
				continue;
			}
			for (Field field : type.getFields()) {
				int found = res.getIdentifier(field.getName(), type.getSimpleName(), "com.valletia.haiqi");
				if (found != 0) {
					assertEquals(type.getSimpleName() + "/" + field.getName(), field.getInt(null), found);
					shipped++;
				}
			}
		}
		assertTrue(shipped > 0);
	}
}
