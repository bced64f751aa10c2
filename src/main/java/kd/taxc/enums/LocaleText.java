/*
 * Holds a default text and a resource key, which are loaded in the current language from the
 * taxc-tctb-formplugin project.
 */
package kd.taxc.enums;

import kd.bos.dataentity.resource.ResManager;

/**
 * 枚举中的多语言文本
 */
public class LocaleText {
    private final String text;
    private final String key;

    public LocaleText(String text, String key) {
        this.text = text;
        this.key = key;
    }

    public String loadKDString() {
        return ResManager.loadKDString(text, key, "taxc-tctb-formplugin");
    }
}
