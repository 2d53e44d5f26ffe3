package com.symelin.logkit.sdk.annotation;

import org.springframework.context.annotation.AdviceMode;
import org.springframework.context.annotation.AdviceModeImportSelector;

/**
 * Selects the configuration for the mode of @EnabledBizLogRecord.
 */
public class LogConfigurationSelector extends AdviceModeImportSelector<EnabledBizLogRecord> {

    /**
     * Every adviceMode value imports the same configuration, so the mode attribute does not change
     * what gets loaded.
     */
    @Override
    protected String[] selectImports(AdviceMode adviceMode) {
        // There is no AspectJ aspect, so both modes use the proxy-based advisor.
        return new String[]{AspectjLogConfiguration.class.getName()};
    }
}
