/*
 * Runs the SDK in a small Spring context and checks what each annotated Orders method hands to
 * LogRecordService. App turns the feature on and registers Orders, and AopAutoConfiguration
 * supplies proxying. Most tests add Recording, whose Recorder collects results in a list;
 * defaultServiceLogsJson leaves it out and reads the console output instead.
 */
package com.symelin.logkit.sdk;

import com.symelin.logkit.sdk.annotation.BizLogRecord;
import com.symelin.logkit.sdk.annotation.EnabledBizLogRecord;
import com.symelin.logkit.sdk.beans.LogResult;
import com.symelin.logkit.sdk.context.LogSpELVarContext;
import com.symelin.logkit.sdk.service.LogRecordService;

import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.boot.autoconfigure.AutoConfigurations;
import org.springframework.boot.autoconfigure.aop.AopAutoConfiguration;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

@ExtendWith(OutputCaptureExtension.class)
class BizLogRecordTest {

    private final ApplicationContextRunner runner = new ApplicationContextRunner()
            .withConfiguration(AutoConfigurations.of(AopAutoConfiguration.class))
            .withUserConfiguration(App.class);

    @Test
    void ownServiceReceivesEachCall() {
        withOwnService((orders, results) -> {
            assertThat(orders.name(new User("Ann"))).isEqualTo("done");
            LogResult result = results.get(0);
            assertThat(results).hasSize(1);
            // "{#user.name}" is evaluated with its braces stripped and "#user.name" without them,
            // and both give "Ann".
            assertThat(result.getBizType()).isEqualTo("Ann");
            assertThat(result.getData()).isEqualTo("Ann");
            assertThat(result.getCreateTime()).isNotNull();
            assertThat(result.getSpendTime()).isNotNull();
            assertThat(result.getTargetClass()).isEqualTo(Orders.class.getName());
            assertThat(result.getTargetMethod()).isEqualTo("name");
            assertThat(result.isFlag()).isTrue();
        });
    }

    @Test
    void defaultServiceLogsJson(CapturedOutput output) {
        runner.run(context -> context.getBean(Orders.class).name(new User("Ann")));
        // Only the start of the JSON is matched, since later fields such as createTime and
        // spendTime change on every run.
        assertThat(output).contains("{\"bizType\":\"Ann\",\"data\":\"Ann\"");
    }

    @Test
    void evaluatesExpressionsAndKeepsText() {
        withOwnService((orders, results) -> {
            User ann = new User("Ann");
            orders.whole(ann);
            orders.result();
            // "plain text" stays literal, and "{#user}" gives the very User instance passed in,
            // not a copy or a string.
            assertThat(results.get(0).getBizType()).isEqualTo("plain text");
            assertThat(results.get(0).getData()).isSameAs(ann);
            // "#a + #b" is expected back as written, while "#ret" resolves to the returned value.
            assertThat(results.get(1).getBizType()).isEqualTo("#a + #b");
            assertThat(results.get(1).getData()).isEqualTo("returned");
        });
    }

    @Test
    void falseConditionLeavesDataUnset() {
        withOwnService((orders, results) -> {
            // Bob fails "#user.name == 'Ann'" yet a result is still recorded, with bizType "user"
            // and null data; Ann's call gets data "Ann".
            orders.onlyAnn(new User("Bob"));
            orders.onlyAnn(new User("Ann"));
            assertThat(results.get(0).getBizType()).isEqualTo("user");
            assertThat(results.get(0).getData()).isNull();
            assertThat(results.get(1).getData()).isEqualTo("Ann");
        });
    }

    @Test
    void failingCallIsRecordedAndRethrown() {
        withOwnService((orders, results) -> {
            // The exception reaches the caller unchanged, and a result is still recorded with
            // errorMsg "boom", data from #errorMsg and flag false.
            assertThatThrownBy(orders::fail).isInstanceOf(IllegalStateException.class).hasMessage("boom");
            assertThat(results.get(0).getErrorMsg()).isEqualTo("boom");
            assertThat(results.get(0).getData()).isEqualTo("boom");
            assertThat(results.get(0).isFlag()).isFalse();
        });
    }

    @Test
    void customVariablesResolveForOneCall() {
        withOwnService((orders, results) -> {
            orders.order();
            // The variable put inside the method body resolves, so data is evaluated after the
            // body runs; afterwards the context is already cleared, so getRelName gives null.
            assertThat(results.get(0).getData()).isEqualTo("A7");
            assertThat(LogSpELVarContext.getRelName("order")).isNull();
        });
    }

    @Test
    void customVariablesStayWithTheirThread() {
        withOwnService((orders, results) -> {
            // First call: the other thread's B8 doesn't touch this thread's A7. Second call: the
            // other thread calls order through the proxy and records A7 itself, and its clear runs
            // on that thread, so the outer call still records A7: three A7 results in all.
            orders.orderBeside(() -> LogSpELVarContext.putVariables("order", new User("B8")));
            orders.orderBeside(orders::order);
            assertThat(results).extracting(LogResult::getData).containsExactly("A7", "A7", "A7");
        });
    }

    /**
     * Adds Recording, so Recorder is the LogRecordService that gets the results, then passes the
     * proxied Orders and the recorded list to the check.
     */
    private void withOwnService(Check check) {
        runner.withUserConfiguration(Recording.class).run(context -> check.accept(
                context.getBean(Orders.class), context.getBean(Recorder.class).results));
    }

    /**
     * Lets checks throw checked exceptions, such as InterruptedException from orderBeside.
     */
    interface Check {
        void accept(Orders orders, List<LogResult> results) throws Exception;
    }

    @Getter
    @AllArgsConstructor
    public static class User {
        private String name;
    }

    /**
     * Only the interface method is annotated, so the fail tests cover the lookup through an
     * implemented interface.
     */
    public interface Failing {
        @BizLogRecord(bizType = "fail", data = "#errorMsg")
        String fail();
    }

    public static class Orders implements Failing {
        @BizLogRecord(bizType = "{#user.name}", data = "#user.name")
        public String name(User user) {
            return "done";
        }

        @BizLogRecord(bizType = "plain text", data = "{#user}")
        public void whole(User user) {
        }

        @BizLogRecord(bizType = "#a + #b", data = "#ret")
        public String result() {
            return "returned";
        }

        @BizLogRecord(bizType = "user", data = "#user.name", condition = "#user.name == 'Ann'")
        public void onlyAnn(User user) {
        }

        @Override
        public String fail() {
            throw new IllegalStateException("boom");
        }

        @BizLogRecord(bizType = "order", data = "{#order.name}")
        public void order() {
            LogSpELVarContext.putVariables("order", new User("A7"));
        }

        @BizLogRecord(bizType = "order", data = "{#order.name}")
        public void orderBeside(Runnable other) throws InterruptedException {
            LogSpELVarContext.putVariables("order", new User("A7"));
            // Runs other on a new thread and joins it, so the other thread's work is done before
            // this call returns and is recorded.
            Thread thread = new Thread(other);
            thread.start();
            thread.join();
        }
    }

    @Configuration
    @EnabledBizLogRecord
    static class App {
        @Bean
        Orders orders() {
            return new Orders();
        }
    }

    @Configuration
    static class Recording {
        @Bean
        Recorder recorder() {
            return new Recorder();
        }
    }

    static class Recorder implements LogRecordService {
        final List<LogResult> results = new ArrayList<>();

        @Override
        public void apply(LogResult recordResult) {
            results.add(recordResult);
        }
    }
}
