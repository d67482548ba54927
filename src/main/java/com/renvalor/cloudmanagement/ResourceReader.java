/*
 * Reads a whole classpath resource into memory as text when constructed, then serves that text
 * through the character reader it extends. The shorter constructors default to UTF-8 and the
 * current thread's context class loader, each delegating to the three-argument form, which decodes
 * the resource before the reader exists.
 */
package com.renvalor.cloudmanagement;

import com.google.common.base.Charsets;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

import org.apache.commons.io.IOUtils;
import org.apache.commons.io.input.CharSequenceReader;

/**
 * 根据资源文件路径读入一个内存的版本。默认字符集为UTF-8。
 */
public class ResourceReader extends CharSequenceReader {

    private static final long serialVersionUID = -7328270587627180359L;

    /**
     * 读入一个资源
     *
     * @param resource
     *            资源的相对路径
     * @throws IOException
     *             读取资源IO错误
     */
    public ResourceReader(String resource) throws IOException {
        this(resource, Charsets.UTF_8);
    }

    /**
     * 读入一个资源
     *
     * @param resource
     *            资源的相对路径
     * @param charset
     *             文件内容的字符集
     * @throws IOException
     */
    public ResourceReader(String resource, Charset charset) throws IOException {
        this(resource, charset, Thread.currentThread().getContextClassLoader());
    }

    public ResourceReader(String resource, Charset charset, ClassLoader loader) throws IOException {
        // The static helper runs before the superclass constructor, so a missing resource throws
        // before any reader is created.
        super(readResource(resource, charset, loader));
    }

    private static CharSequence readResource(String resource, Charset charset, ClassLoader loader) throws IOException {
        InputStream is = loader.getResourceAsStream(resource);
        if (is == null) {
            throw new IOException("Resource not found: " + resource);
        }
        try {
            return IOUtils.toString(is, charset);
        } finally {
            // Closes the stream even when decoding fails.
            IOUtils.closeQuietly(is);
        }
    }

}
