/*
 * Links a provision template type to the draft form it opens and that form's display name.
 * getEnumByTemplateType picks the constant, and createFormShowParameter builds the parameter that
 * opens the draft for one declaration record.
 */
package kd.taxc.bdtaxr.common.enums;

import java.util.Arrays;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.taxc.enums.LocaleText;

/**
 * 计提底稿链接：模板类型对应的底稿页面
 */
public enum ProvisionHyperlinkParamsEnum {
    TSD("tsd", "tpo_draft_tsd", new LocaleText("计提底稿", "ProvisionHyperlinkParamsEnum_0")),
    VAT("vat", "tcvat_draft", new LocaleText("增值税底稿", "ProvisionHyperlinkParamsEnum_1"));

    private final String templateType;
    private final String draftNumber;
    private final LocaleText draftName;

    ProvisionHyperlinkParamsEnum(String templateType, String draftNumber, LocaleText draftName) {
        this.templateType = templateType;
        this.draftNumber = draftNumber;
        this.draftName = draftName;
    }

    /**
     * Returns null for an unknown or null template type, because no constant's type equals it.
     */
    public static ProvisionHyperlinkParamsEnum getEnumByTemplateType(String templateType) {
        return Arrays.stream(values()).filter(v -> v.templateType.equals(templateType)).findFirst().orElse(null);
    }

    public String getDraftNumber() {
        return draftNumber;
    }

    public LocaleText getDraftName() {
        return draftName;
    }

    /**
     * 打开该申报记录的底稿：记录id、组织与所属期
     */
    public FormShowParameter createFormShowParameter(DynamicObject declareMain) {
        // The draft form receives id, orgid, skssqq and skssqz as custom parameters. declareMain
        // must therefore carry id, org.id and both period dates.
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(draftNumber);
        parameter.setCustomParam("id", declareMain.getLong("id"));
        parameter.setCustomParam("orgid", declareMain.getLong("org.id"));
        parameter.setCustomParam("skssqq", declareMain.getDate("skssqq"));
        parameter.setCustomParam("skssqz", declareMain.getDate("skssqz"));
        return parameter;
    }
}
