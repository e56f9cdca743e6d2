/*
 * onCreate inflates the binding and sets it as content before onActivityCreate runs, so subclasses
 * can use getBinding there. Intent extras are read through getString and getInt, and finish plays
 * the exit animation chosen with setOutTransition.
 */
package io.channel.plugin.android.base.view;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.activity.ComponentActivity;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.dordavel.channel.plugin.android.bind.BinderOwner;
import com.dordavel.channel.plugin.android.bind.Binders;
import com.dordavel.channel.plugin.android.enumerate.Transition;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * An activity whose content is its binding, made from the binding type it names (its static
 * inflate(LayoutInflater)). onActivityCreate returning false finishes it. Its bindings end when it
 * is destroyed.
 */
public abstract class BaseActivity<B extends ViewBinding> extends ComponentActivity implements BinderOwner {
    private final Binders binders = new Binders();
    private B binding;
    /**
     * Read when finish runs, so set it before finishing.
     */
    private Transition outTransition = Transition.NONE;

    protected abstract boolean onActivityCreate(@Nullable Bundle savedInstanceState);

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = inflateBinding();
        setContentView(binding.getRoot());
        // Finishing here still leads to onDestroy, which releases any bindings made in
        // onActivityCreate.
        if (!onActivityCreate(savedInstanceState)) finish();
    }

    @SuppressWarnings("unchecked")
    private B inflateBinding() {
        Type type = getClass().getGenericSuperclass();
        // Walks up from the concrete class to the BaseActivity<X> parameterisation. For C extends
        // M and M extends BaseActivity<XBinding>, the first type is the plain class M, and its
        // generic superclass matches.
        while (!(type instanceof ParameterizedType && ((ParameterizedType) type).getRawType() == BaseActivity.class)) {
            type = ((Class<?>) (type instanceof ParameterizedType ? ((ParameterizedType) type).getRawType() : type)).getGenericSuperclass();
        }
        try {
            Class<?> bindingClass = (Class<?>) ((ParameterizedType) type).getActualTypeArguments()[0];
            // The binding's static inflate(LayoutInflater) is invoked with no receiver; a missing
            // or throwing method becomes an IllegalStateException.
            return (B) bindingClass.getMethod("inflate", LayoutInflater.class).invoke(null, getLayoutInflater());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public B getBinding() {
        return binding;
    }

    public Context getContext() {
        return this;
    }

    @Override
    public Binders getBinders() {
        return binders;
    }

    /** The extra's text; null when the intent has none. */
    public String getString(String key) {
        return getIntent().getStringExtra(key);
    }

    /** The extra's number; null when the intent has none. */
    public Integer getInt(String key) {
        // hasExtra is checked first because getIntExtra alone cannot tell a stored 0 from an
        // absent key.
        return getIntent().hasExtra(key) ? getIntent().getIntExtra(key, 0) : null;
    }

    /** The animation this activity leaves with. */
    public void setOutTransition(Transition transition) {
        outTransition = transition;
    }

    @Override
    public void finish() {
        super.finish();
        // Called right after super.finish so the chosen exit animation replaces the default one,
        // with no enter animation.
        overridePendingTransition(0, outTransition.getExitAnim());
    }

    @Override
    protected void onDestroy() {
        binders.unbindAll();
        super.onDestroy();
    }
}
