package org.raldevel;

import android.content.res.Resources;
import android.graphics.drawable.DrawableInflater;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Host fix, not app code: AppCompat 23's TintResources builds its Resources without a class
 * loader, so the framework falls back to the JVM's system class loader, which under Robolectric
 * holds a second, uninstrumented copy of the framework. Drawables named by class (such as the
 * progress spinner's) are then loaded from that copy and fail. This shadow makes the inflater use
 * Robolectric's own class loader, as a device's system class loader is the framework's.
 */
@Implements(DrawableInflater.class)
public class ShadowDrawableInflater {

	/**
	 * The instance being constructed; invokeConstructor runs the real constructor on it.
	 */
	@RealObject
	private DrawableInflater realObject;

	@Implementation
	protected void __constructor__(Resources res, ClassLoader classLoader) {
		// Ignores the given class loader; DrawableInflater's own loader is Robolectric's
		// instrumenting one, which holds the shadowed framework classes.
		Shadow.invokeConstructor(DrawableInflater.class, realObject,
				ClassParameter.from(Resources.class, res),
				ClassParameter.from(ClassLoader.class, DrawableInflater.class.getClassLoader()));
	}
}
