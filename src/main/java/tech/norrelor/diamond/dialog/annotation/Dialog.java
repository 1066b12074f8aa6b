package tech.norrelor.diamond.dialog.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.beans.factory.config.ConfigurableBeanFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * シーンの内部クラスをダイアログとします。呼び出すたびに新しいダイアログが生成されます。
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Component
@Scope(ConfigurableBeanFactory.SCOPE_PROTOTYPE)
public @interface Dialog {

    /**
     * ダイアログID。シーン内のダイアログはこの順に読み込まれます。
     */
    int value();
}
