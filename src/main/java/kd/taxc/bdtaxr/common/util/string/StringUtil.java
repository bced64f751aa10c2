package kd.taxc.bdtaxr.common.util.string;

import org.apache.commons.lang3.StringUtils;

/**
 * 字符串工具
 */
public class StringUtil extends StringUtils {
}
