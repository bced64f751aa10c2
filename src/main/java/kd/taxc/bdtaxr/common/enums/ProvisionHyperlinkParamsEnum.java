package kd.taxc.bdtaxr.common.enums;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.taxc.enums.LocaleText;

/**
 * 计提底稿链接：模板类型对应的底稿页面
 */
public enum ProvisionHyperlinkParamsEnum {
    ;

    public static ProvisionHyperlinkParamsEnum getEnumByTemplateType(String templateType) {
        throw new UnsupportedOperationException("not yet");
    }

    public String getDraftNumber() {
        throw new UnsupportedOperationException("not yet");
    }

    public LocaleText getDraftName() {
        throw new UnsupportedOperationException("not yet");
    }

    public FormShowParameter createFormShowParameter(DynamicObject declareMain) {
        throw new UnsupportedOperationException("not yet");
    }
}
