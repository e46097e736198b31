/*
 * Single-method, no-argument callback contract invoked as languageChanged on its implementer.
 */
package com.zendevio.home;

public interface LanguageInterface {
    void languageChanged();
}
