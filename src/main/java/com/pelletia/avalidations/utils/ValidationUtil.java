package com.pelletia.avalidations.utils;

/**
 * ValidationUtil
 * 
 * 验证器的基类
 */
public class ValidationUtil {

}
