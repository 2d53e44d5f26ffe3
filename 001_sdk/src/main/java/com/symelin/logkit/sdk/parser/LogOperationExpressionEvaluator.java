/*
 * Builds one SpEL evaluation context per call and evaluates strings against it.
 * createEvaluationContext exposes the target method's parameters by name, then the thread's custom
 * variables, then #ret and #errorMsg, and resolves bean references through the given bean factory.
 * condition and getValue parse the string again on every call, with no cache.
 */
package com.symelin.logkit.sdk.parser;

import com.symelin.logkit.sdk.context.LogSpELVarContext;

import java.lang.reflect.Method;

import org.springframework.beans.factory.BeanFactory;
import org.springframework.context.expression.BeanFactoryResolver;
import org.springframework.context.expression.MethodBasedEvaluationContext;
import org.springframework.core.DefaultParameterNameDiscoverer;
import org.springframework.core.ParameterNameDiscoverer;
import org.springframework.expression.EvaluationContext;
import org.springframework.expression.Expression;
import org.springframework.expression.ExpressionParser;
import org.springframework.expression.spel.standard.SpelExpressionParser;

/**
 * Evaluates the SpEL of @BizLogRecord against the call's arguments, its result and the custom
 * variables of LogSpELVarContext.
 */
public class LogOperationExpressionEvaluator {

    private final ExpressionParser parser = new SpelExpressionParser();

    private final ParameterNameDiscoverer parameterNameDiscoverer = new DefaultParameterNameDiscoverer();

    public EvaluationContext createEvaluationContext(Method method, Object[] args, Object target, Class<?> targetClass,
                                                     Method targetMethod, Object ret, BeanFactory beanFactory, String errorMsg) {
        // Arguments are looked up by the parameter names of the target method.
        MethodBasedEvaluationContext context = new MethodBasedEvaluationContext(target, targetMethod, args, parameterNameDiscoverer);
        // Custom variables go in before ret and errorMsg, so a custom variable with either of
        // those names is overwritten by the call's own value.
        LogSpELVarContext.getVariables().forEach(context::setVariable);
        context.setVariable("ret", ret);
        context.setVariable("errorMsg", errorMsg);
        context.setBeanResolver(new BeanFactoryResolver(beanFactory));
        return context;
    }

    public boolean condition(String conditionExpression, EvaluationContext evalContext) {
        // A null result counts as false, so an expression that yields null skips instead of
        // passing.
        return Boolean.TRUE.equals(getValue(conditionExpression, evalContext, Boolean.class));
    }

    public <T> T getValue(String expression, EvaluationContext evalContext, Class<T> type) {
        return parse(expression).getValue(evalContext, type);
    }

    private Expression parse(String expression) {
        // "{#xx}" means "#xx": the braces only mark the expression.
        boolean marked = expression.startsWith("{") && expression.endsWith("}");
        return parser.parseExpression(marked ? expression.substring(1, expression.length() - 1) : expression);
    }
}
