package no.privenix.lsss.api.util.observing;

/**
 * An {@link Observable} that holds a current value and announces each new one.
 */
public interface ObservableValue<T> extends Observable<T> {

	T getValue();
}
