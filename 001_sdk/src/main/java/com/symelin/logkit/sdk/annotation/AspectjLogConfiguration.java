/*
 * Wires the logging aspect around one shared LogOperationSource. The source goes both to the
 * interceptor and to the advisor, whose pointcut uses it to pick which methods to advise. The
 * advisor then takes the interceptor as its advice, so the pointcut and the interceptor read
 * operations from the same source.
 */
package com.symelin.logkit.sdk.annotation;

import com.symelin.logkit.sdk.aop.BeanFactoryLogAdvisor;
import com.symelin.logkit.sdk.aop.LogInterceptor;
import com.symelin.logkit.sdk.parser.AnnotationLogOperationSource;
import com.symelin.logkit.sdk.parser.LogOperationSource;
import com.symelin.logkit.sdk.service.LogRecordService;
import com.symelin.logkit.sdk.service.impl.DefaultLogRecordServiceImpl;

import org.springframework.beans.factory.ObjectProvider;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Role;

/**
 * Marked as infrastructure so its beans are kept apart from application beans; it declares the
 * advisor that proxies @BizLogRecord methods, its interceptor and the operation source.
 */
@Configuration
@Role(BeanDefinition.ROLE_INFRASTRUCTURE)
public class AspectjLogConfiguration extends AbstractLogConfiguration {

    @Bean
    @Role(BeanDefinition.ROLE_INFRASTRUCTURE)
    public LogOperationSource logOperationSource() {
        return new AnnotationLogOperationSource();
    }

    @Bean
    @Role(BeanDefinition.ROLE_INFRASTRUCTURE)
    public LogInterceptor logInterceptor(ObjectProvider<LogRecordService> logRecordService, LogOperationSource logOperationSource) {
        // The application's own LogRecordService when it has one.
        LogInterceptor interceptor = new LogInterceptor(logRecordService.getIfAvailable(DefaultLogRecordServiceImpl::new));
        // The same source bean that the advisor below receives, so the interceptor and the
        // pointcut agree on which operations a method has.
        interceptor.setLogRecordOperationSource(logOperationSource);
        return interceptor;
    }

    @Bean
    @Role(BeanDefinition.ROLE_INFRASTRUCTURE)
    public BeanFactoryLogAdvisor logAdvisor(LogOperationSource logOperationSource, LogInterceptor logInterceptor) {
        BeanFactoryLogAdvisor advisor = new BeanFactoryLogAdvisor();
        // The advisor keeps the source only in its pointcut, which decides which methods get
        // advised.
        advisor.setLogRecordOperationSource(logOperationSource);
        // The interceptor becomes the advice run around each matched method.
        advisor.setAdvice(logInterceptor);
        return advisor;
    }
}
