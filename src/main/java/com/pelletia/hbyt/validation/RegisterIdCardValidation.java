package com.pelletia.hbyt.validation;

/**
 * 注册时验证身份证号是否合法（同IDCardValidation）
 */
public class RegisterIdCardValidation extends IDCardValidation {

}
