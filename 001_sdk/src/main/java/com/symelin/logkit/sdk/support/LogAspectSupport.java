/*
 * Core of the record flow run around an advised method. execute looks up the method's operations,
 * runs and times the call while capturing any Throwable, and, if operations exist, fills a
 * LogExecuteContext. That context builds a SpEL evaluation context from the call, checks each
 * operation's condition, resolves data and bizType either as SpEL or as literal text, and adds
 * timing, error and target details to one LogResult. The result goes to the LogRecordService, and
 * only then is the call's own result returned or its error rethrown.
 */
package com.symelin.logkit.sdk.support;

import com.symelin.logkit.sdk.beans.LogResult;
import com.symelin.logkit.sdk.context.LogSpELVarContext;
import com.symelin.logkit.sdk.parser.LogOperation;
import com.symelin.logkit.sdk.parser.LogOperationExpressionEvaluator;
import com.symelin.logkit.sdk.parser.LogOperationSource;
import com.symelin.logkit.sdk.service.LogRecordService;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collection;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.Accessors;
import org.aopalliance.intercept.MethodInvocation;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.aop.framework.AopProxyUtils;
import org.springframework.aop.support.AopUtils;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.BeanFactoryAware;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.core.BridgeMethodResolver;
import org.springframework.expression.EvaluationContext;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;

@SuppressWarnings("all")
public abstract class LogAspectSupport implements BeanFactoryAware, InitializingBean {

    private static final Logger log = LoggerFactory.getLogger(LogAspectSupport.class);

    private BeanFactory beanFactory;

    private LogOperationSource logRecordOperationSource;

    /**
     * One evaluator for the life of this instance, reused by every recorded call.
     */
    private final LogOperationExpressionEvaluator evaluator = new LogOperationExpressionEvaluator();

    /**
     * Fixed at construction; every parsed result is handed to this service.
     */
    private final LogRecordService logRecordService;


    protected LogAspectSupport(LogRecordService logRecordService) {
        this.logRecordService = logRecordService;
    }

    /**
     * 日志核心解析流程
     */
    protected Object execute(final MethodInvocation invoker, Object target, Method method, Object[] args) throws Throwable {
        // Stays null when the invoked method throws; the exception is rethrown once recorded.
        Object ret = null;
        Throwable error = null;
        Class<?> targetClass = getTargetClass(target);
        // Needs setLogRecordOperationSource to have run first, or this dereference throws
        // NullPointerException.
        Collection<LogOperation> operations = this.logRecordOperationSource.getLogOperations(method, targetClass);
        String errorMsg = "";
        // Taken after the lookup, so spendTime covers only proceed(), in wall-clock milliseconds.
        long startTime = System.currentTimeMillis();
        try {
            // Any Throwable is caught so that the failure is recorded, then rethrown to the caller.
            ret = invoker.proceed();
        } catch (Throwable throwable) {
            error = throwable;
            // A Throwable with no message is recorded by its class name, so it never counts as
            // success.
            errorMsg = StringUtils.hasLength(throwable.getMessage()) ? throwable.getMessage() : throwable.toString();
        }
        long spendTime = System.currentTimeMillis() - startTime;
        // Null or empty operations skip parsing and the service entirely; the call's outcome is
        // still returned or rethrown below.
        if (!CollectionUtils.isEmpty(operations)) {
            LogExecuteContext logExecuteContext = new LogExecuteContext();
            // For a JDK proxy class the method is only unbridged; otherwise it is resolved to the
            // target class's own version, e.g. an interface method becomes the implementing
            // class's method.
            Method targetMethod = (!Proxy.isProxyClass(targetClass) ? AopUtils.getMostSpecificMethod(method, targetClass) : BridgeMethodResolver.findBridgedMethod(method));
            logExecuteContext.setSpendTime(spendTime)
                    .setMethod(method)
                    .setTarget(target)
                    .setTargetMethod(targetMethod)
                    .setTargetClass(targetClass)
                    .setOperations(operations)
                    .setArgs(args)
                    .setRet(ret)
                    .setErrorMsg(errorMsg);
            // Runs before the rethrow, so failing calls are recorded too; an exception raised
            // while parsing or in the service escapes from here instead of the call's result or
            // error.
            this.execute(logExecuteContext);
        }
        // The original Throwable is rethrown, so callers see the same exception type after
        // recording.
        if (error != null) {
            throw error;
        }
        return ret;
    }


    /**
     * Protected so a subclass can change the hand-off; it also runs for failed calls, whose result
     * carries flag false.
     */
    protected void execute(LogExecuteContext logExecuteContext) {
        // 解析日志内容
        LogResult recordResult = logExecuteContext.parser();
        // 业务自定义后续业务
        logRecordService.apply(recordResult);
    }

    @Getter
    @Setter
    @ToString
    @EqualsAndHashCode
    @Accessors(chain = true)
    private class LogExecuteContext {
        private Long spendTime;
        private Object target;
        private Method method;
        private Class<?> targetClass;
        private Method targetMethod;
        private Collection<LogOperation> operations;
        private Object[] args;
        private Object ret;
        private String errorMsg;
        private EvaluationContext evaluationContext;

        final String nameRegex = "([a-zA-Z]+[\\w]*)";

        /**
         * Accepts a whole value of the form {#name}, {#name.prop}, #name or #name.prop, where a
         * name starts with a letter and the braced form may start with a colon; anything else,
         * such as "#a + #b", counts as literal text.
         */
        final String exp = "^(:?\\{#([a-zA-Z]+[\\w]*)(\\.)?([a-zA-Z]+[\\w]*)?})$|^#([a-zA-Z]+[\\w]*)(\\.)?([a-zA-Z]+[\\w]*)?$";

        /**
         * Compiled per context instance, that is, once for every recorded call.
         */
        Pattern pattern = Pattern.compile(exp);

        /**
         * 创建Spring 上下文，默认情况下内置的变量
         */
        public void createEvaluationContext() {
            // Must run before any condition or value is evaluated, since both read
            // evaluationContext.
            evaluationContext = LogAspectSupport.this.evaluator.createEvaluationContext(method, args, target, targetClass, targetMethod, ret, beanFactory, errorMsg);
        }


        /**
         * 解析
         */
        public LogResult parser() {
            // 创建上下文
            createEvaluationContext();
            // result 结果
            LogResult result = new LogResult();
            log.debug("方法执行结果：{}", ret);
            // Every operation writes to the same result, so with several operations the last to
            // set a field wins: if the first passes its condition and the second fails it, data
            // comes from the first and bizType from the second.
            for (LogOperation operation : operations) {
                // 如果 condition == true 则解析 data内容
                if (checkCondition(operation)) {
                    // The pattern is checked on the raw data; only SpEL gets the custom-variable
                    // substitution, literal text stays as written.
                    boolean hasSpEL = checkHasSpEL(operation.getData());
                    // For data "#order.id" after putVariables("order", x) gave key custom_3, the
                    // expression becomes "#custom_3order.id" before evaluation.
                    result.setData(apply(hasSpEL, hasSpEL ? parseExpression(operation.getData()) : operation.getData()));
                }
                // 注意：当 condition == false时 bizType 也通过
                result.setBizType(apply(checkHasSpEL(operation.getBizType()), operation.getBizType()).toString());
            }

            // Flag is true when errorMsg is empty, i.e. no Throwable was raised.
            result.setCreateTime(new Date()).setErrorMsg(errorMsg).setSpendTime(spendTime)
                    .setTargetMethod(targetMethod.getName()).setTargetClass(targetClass.getName())
                    .setFlag(StringUtils.isEmpty(errorMsg));
            return result;
        }

        /**
         * 检测是否存在SpEL表达式
         *
         * @param expression elx表达式
         */
        private boolean checkHasSpEL(String expression) {
            // matches() requires the whole string to fit the pattern, so a leading or trailing
            // space makes the value literal.
            return pattern.matcher(expression).matches();
        }


        /**
         * 校验condition
         */
        private boolean checkCondition(LogOperation operation) {
            // A null or empty condition means record; otherwise the evaluator's boolean decides,
            // and a false leaves data unset for this operation.
            if (!StringUtils.isEmpty(operation.getCondition())) {
                return evaluator.condition(operation.getCondition(), evaluationContext);
            }
            // 永远执行
            return true;
        }


        /**
         * 应用并实际执行
         *
         * @param has        是否有elx表达式
         * @param expression 表达式 或者 实际值
         */
        public Object apply(boolean has, String expression) {
            if (has) {
                // The value is returned unconverted and may be of any type.
                Object value = evaluator.getValue(expression, evaluationContext, Object.class);
                log.debug("解析出来的结果：{}", value);
                return value;
            }
            // Text that failed the pattern but contains { or # is logged as malformed and still
            // returned literally, e.g. "#a + #b".
            if (expression.contains("{") || expression.contains("#")) {
                log.error("SpEL表达式不合法，格式为：【{#xx}或者#xx】或者【{#xx.xx} 或者#xx.xx】，当前expression为：{}", expression);
                log.error("其中xx遵循java变量定义规范的格式！");
            }
            log.debug("没有解析到SpEL表达式，expression:{}", expression);
            return expression;
        }

        /**
         * 解析表达式 引入自定义表达式
         */
        private String parseExpression(String expression) {
            // Only the first identifier is looked up, and only rewritten if a custom variable of
            // that name was put on this thread; "#user.name" with no custom user stays as written
            // and is resolved against the evaluation context's own variables.
            Matcher matcher = Pattern.compile(nameRegex).matcher(expression);
            if (matcher.find()) {
                String name = matcher.group();

                String relName = LogSpELVarContext.getRelName(name);
                if (!StringUtils.isEmpty(relName)) {
                    // replaceFirst reuses nameRegex, so it replaces that same first identifier;
                    // relName holds only letters, digits, underscores and a minus sign, so it
                    // contains no $ or \ and is taken literally.
                    expression = expression.replaceFirst(nameRegex, relName);
                }
            }

            return expression;
        }

    }

    /**
     * Needed before the first execute, which reads it for every call.
     */
    public void setLogRecordOperationSource(LogOperationSource logRecordOperationSource) {
        this.logRecordOperationSource = logRecordOperationSource;
    }

    /**
     * 获取业务class
     */
    private Class<?> getTargetClass(Object target) {
        // Looks through proxies, including nested ones, to the class of the final target; that
        // class drives the operation lookup and is named in the result.
        return AopProxyUtils.ultimateTargetClass(target);
    }


    @Override
    public void setBeanFactory(BeanFactory beanFactory) throws BeansException {
        // Kept only to pass into each evaluation context.
        this.beanFactory = beanFactory;
    }

    @Override
    public void afterPropertiesSet() throws Exception {

    }
}
