/*
 * Data binding mapper that binds no layouts itself. It returns two library mappers from
 * collectDependencies so the binding runtime can search them. Its layout table is empty, so both
 * getDataBinder overloads return null.
 */
package com.zenrelix.callu;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
    /**
     * Created with capacity 0 and never filled here. SparseIntArray.get returns 0 for an absent
     * key, so the tag checks below are not reached.
     */
    private static final SparseIntArray tagRequiredLayouts;

    static {
        tagRequiredLayouts = new SparseIntArray(0);
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        // The base adapters mapper and a second library's mapper, which supply bindings for
        // layouts this module does not handle.
        ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(2);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        result.add(new com.calldorado.android.DataBinderMapperImpl());
        return result;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        int localizedLayoutId = tagRequiredLayouts.get(layoutId);
        if (localizedLayoutId > 0) {
            final Object tag = view.getTag();
            if (tag == null) {
                throw new RuntimeException("view must have a tag");
            }
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        // A null or empty array returns null before views[0] is read.
        if (views == null || views.length == 0) {
            return null;
        }
        int localizedLayoutId = tagRequiredLayouts.get(layoutId);
        if (localizedLayoutId > 0) {
            final Object tag = views[0].getTag();
            if (tag == null) {
                throw new RuntimeException("view must have a tag");
            }
        }
        return null;
    }

}
