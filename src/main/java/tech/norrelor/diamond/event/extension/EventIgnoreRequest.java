package tech.norrelor.diamond.event.extension;

import com.linecorp.bot.model.event.Event;

import tech.norrelor.diamond.transition.TransitionRequest;

/**
 * 無視するイベントに対する状態遷移の要求。
 */
public interface EventIgnoreRequest {

    /**
     * イベントの内容から状態遷移の要求を返す.
     *
     * @param event イベントの内容
     * @return 状態遷移の要求
     */
    TransitionRequest advance(Event event);
}
