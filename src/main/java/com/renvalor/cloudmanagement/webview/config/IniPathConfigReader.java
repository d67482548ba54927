/*
 * Loads the path.ini resource through the context class loader and turns each key=value entry of
 * its [path] section into a pattern/template-name pair, with both sides trimmed. Parse errors
 * surface as IOException, and the nested finally blocks close the reader and the stream whether or
 * not parsing succeeds. The list is returned sorted by pattern length, longest first.
 */
package com.renvalor.cloudmanagement.webview.config;

import com.google.common.base.Charsets;
import com.google.common.collect.Lists;
import com.renvalor.common.ClassLoaderUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.ini4j.Ini;
import org.ini4j.InvalidFileFormatException;
import org.ini4j.Profile;

/**
 * 从ini文件中读取
 *
 */
public class IniPathConfigReader {

	public List<PathPatternTemplateConfigPair> read() throws IOException {
		List<PathPatternTemplateConfigPair> result = Lists.newLinkedList();
		InputStream is = ClassLoaderUtil.contextLoader().getResourceAsStream("com/renvalor/cloudmanagement/webview/path.ini");
		try{
			Reader reader = new InputStreamReader(is,Charsets.UTF_8);
			try{
				Ini ini = new Ini(reader);
				Profile.Section section = ini.get("path");
				for(Map.Entry<String,String> entry:section.entrySet()){
					PathPatternTemplateConfigPair pair = new PathPatternTemplateConfigPair();
					pair.pattern = StringUtils.trim(entry.getKey());
					pair.templateName = StringUtils.trim(entry.getValue());
					result.add(pair);
				}
			}catch(InvalidFileFormatException e){
				// Wrapping the format error keeps the method's only checked exception IOException.
				throw new IOException(e);
			}finally{
				IOUtils.closeQuietly(reader);
			}
			
		}finally{
			IOUtils.closeQuietly(is);
		}
		//按模式字符串长度降序排列
		Collections.sort(result,new Comparator<PathPatternTemplateConfigPair>() {

			@Override
			public int compare(PathPatternTemplateConfigPair o1,
					PathPatternTemplateConfigPair o2) {
				return o2.pattern.length() - o1.pattern.length();
			}
			
		});
		return result;
	}
	
}
