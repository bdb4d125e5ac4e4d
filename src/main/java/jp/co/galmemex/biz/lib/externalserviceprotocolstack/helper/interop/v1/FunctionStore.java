/*
 * Maps function names to the public @Invocable methods of registered objects and runs them by name
 * on the worker thread. add records each such method with its owning object, and invoke converts
 * the client's JSON array into that method's arguments, runs it through Caller on the Worker
 * handler and turns the return value into JSON text. dispose disposes the registered Disposable
 * objects and then empties both maps, so after it every name fails as not defined.
 */
package jp.co.galmemex.biz.lib.externalserviceprotocolstack.helper.interop.v1;

import android.content.Context;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.AbstractMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import jp.co.galmemex.biz.lib.externalserviceprotocolstack.helper.interop.annotation.Invocable;
import jp.co.galmemex.biz.lib.externalserviceprotocolstack.helper.interop.annotation.InvokingThread;
import jp.co.galmemex.biz.lib.externalserviceprotocolstack.helper.util.Caller;
import jp.co.galmemex.biz.lib.externalserviceprotocolstack.helper.util.Disposable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * クライアントから関数名で呼び出せる関数の登録先。<br>
 * 登録したオブジェクトの{@link Invocable}が付いたpublicメソッドを、その名前で呼び出す。
 */
public final class FunctionStore implements Disposable {

    /**
     * スレッドリゾルバ。関数はワーカースレッドで実行する。
     */
    private final InvokingThreadResolver mThreadResolver;

    /**
     * 関数名ごとの、メソッドとそれを持つオブジェクト
     */
    private final Map<String, Map.Entry<Object, Method>> mFunctions = new ConcurrentHashMap<>();

    /**
     * 登録済みのオブジェクト。dispose時にDisposableを破棄する。
     */
    private final Set<Object> mObjects = ConcurrentHashMap.newKeySet();

    /**
     * @param context サービスContext(登録する関数自身が持つため、ここでは保持しない)
     * @param threadResolver スレッドリゾルバ
     */
    public FunctionStore(final Context context, final InvokingThreadResolver threadResolver) {
        // The context is not stored; only the resolver is kept, because invoke asks it for the
        // worker Handler on each call.
        mThreadResolver = threadResolver;
    }

    /**
     * オブジェクトの{@link Invocable}なpublicメソッドを関数として登録する。<br>
     * 同名の関数は後から登録したもので置き換える。
     * @param objects 登録するオブジェクト
     * @return このFunctionStore
     */
    public FunctionStore add(final Object... objects) {
        // A null element throws NullPointerException, and objects handled before it stay
        // registered.
        for (Object object : objects) {
            mObjects.add(object);
            // getMethods also returns inherited public methods, in no particular order, so for
            // overloads the one put last wins unpredictably.
            for (Method method : object.getClass().getMethods()) {
                if (method.isAnnotationPresent(Invocable.class)) {
                    // The key is the bare method name, so a same-named method of a later object
                    // replaces the earlier entry.
                    mFunctions.put(method.getName(), new AbstractMap.SimpleImmutableEntry<>(object, method));
                }
            }
        }
        return this;
    }

    /**
     * 関数をワーカースレッドで呼び出す
     * @param name 関数名
     * @param params 引数のJSON配列
     * @return 戻り値のJSON文字列。戻り値がない場合はnull
     * @throws java.util.concurrent.ExecutionException 関数が例外をスローした場合。causeにその例外を持つ。
     * @throws Exception 関数が存在しない、または引数が合わない場合
     */
    public String invoke(final String name, final JSONArray params) throws Exception {
        // An unknown name is reported with this exact message, which clients receive as the error
        // text.
        Map.Entry<Object, Method> function = mFunctions.get(name);
        if (function == null) {
            throw new IllegalArgumentException("function '" + name + "' is not defined.");
        }
        Object target = function.getKey();
        Method method = function.getValue();

        Class<?>[] types = method.getParameterTypes();
        Object[] args = new Object[types.length];
        try {
            // The count must match exactly; this throw only falls into the catch below, which
            // replaces the message.
            if (params.length() != types.length) {
                throw new IllegalArgumentException();
            }
            for (int i = 0; i < types.length; i++) {
                // org.json getInt also accepts numeric strings, so "[\"1\"]" fits an int
                // parameter, while getBoolean accepts only true/false or those words as strings,
                // so "on" fails.
                if (types[i] == int.class) {
                    args[i] = params.getInt(i);
                } else if (types[i] == boolean.class) {
                    args[i] = params.getBoolean(i);
                } else {
                    // Other types take the JSON element as it is, so a String parameter needs a
                    // JSON string and a number there fails the cast.
                    args[i] = types[i].cast(params.get(i));
                }
            }
        } catch (Exception e) {
            // A wrong count, a conversion failure and a failed cast all give this same message.
            throw new IllegalArgumentException("parameters do not fit function '" + name + "'.");
        }

        // Caller runs the call inline if this is already the worker looper; otherwise it posts it
        // and blocks until it finishes.
        Object result = Caller.call(mThreadResolver.getInvokingThreadHandler(InvokingThread.Worker), () -> {
            try {
                return method.invoke(target, args);
            } catch (InvocationTargetException e) {
                // The function's own exception becomes the cause of the ExecutionException.
                if (e.getCause() instanceof Exception) {
                    // Unwrapping makes the function's own exception the cause of Caller's
                    // ExecutionException. A cause that is an Error is not unwrapped.
                    throw (Exception) e.getCause();
                }
                throw e;
            }
        });
        // A void method yields null and so no return text; otherwise JSONObject.wrap converts the
        // value, e.g. Boolean true becomes "true".
        return result == null ? null : String.valueOf(JSONObject.wrap(result));
    }

    /**
     * 登録済みのDisposableを破棄し、登録を空にする
     */
    @Override
    public void dispose() {
        // Only objects implementing Disposable are disposed; the registrations are cleared after
        // every one of them has been disposed.
        for (Object object : mObjects) {
            if (object instanceof Disposable) {
                ((Disposable) object).dispose();
            }
        }
        mObjects.clear();
        mFunctions.clear();
    }
}
