package com.renvalor.common;

public class ClassLoaderUtil {

	/**
	 * 当前线程的上下文类加载器；线程没有时，用本类的类加载器。
	 */
	public static ClassLoader contextLoader() {
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		return loader != null ? loader : ClassLoaderUtil.class.getClassLoader();
	}
}
