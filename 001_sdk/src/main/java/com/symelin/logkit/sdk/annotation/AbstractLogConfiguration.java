/*
 * Base configuration that, once imported through @EnabledBizLogRecord, reads that annotation's
 * attributes from the importing class into a package-visible field for subclasses, and only logs
 * at info level when the annotation is absent.
 */
package com.symelin.logkit.sdk.annotation;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.ImportAware;
import org.springframework.core.annotation.AnnotationAttributes;
import org.springframework.core.type.AnnotationMetadata;

@Configuration
public abstract class AbstractLogConfiguration implements ImportAware {
    private static final Logger log = LoggerFactory.getLogger(AbstractLogConfiguration.class);

    AnnotationAttributes enableLogRecord;

    @Override
    public void setImportMetadata(AnnotationMetadata importMetadata) {

        // fromMap returns null when the metadata holds no such annotation, which the check below
        // reports.
        enableLogRecord = AnnotationAttributes.fromMap(importMetadata.getAnnotationAttributes(EnabledBizLogRecord.class.getName(), false));
        if (enableLogRecord == null) {
            log.info("@EnabledBizLogRecord is not present on importing class");
        }
    }
}
