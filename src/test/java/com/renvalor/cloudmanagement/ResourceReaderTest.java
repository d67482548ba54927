package com.renvalor.cloudmanagement;

import static org.junit.Assert.assertEquals;

import java.io.IOException;

import org.apache.commons.io.IOUtils;
import org.junit.Test;

public class ResourceReaderTest {

	@Test
	public void readsTheWholeResourceAsUtf8() throws IOException {
		assertEquals("资源 UTF-8\nsecond line\n", IOUtils.toString(new ResourceReader("reader-sample.txt")));
	}
}
