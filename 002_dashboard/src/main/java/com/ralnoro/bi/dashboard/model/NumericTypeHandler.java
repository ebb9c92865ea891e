/*
 * Turns an untyped value into a NumericDataValueImpl, copying its id, value, labels, link and all
 * three extra meta names.
 */
package com.ralnoro.bi.dashboard.model;

public class NumericTypeHandler implements TypeHandler
{
    public TypedValue resolveDataValueType(UntypedValue dv, DataPoint dp) 
        throws TypeNotSupportedException
    {
        // A null input is reported as TypeNotSupportedException rather than a
        // NullPointerException.
        if(dv == null)
            throw new TypeNotSupportedException("NumericTypeHandler: inputted data is null");
        
        String id = dv.getId(); 
        Object obj = dv.getValueObject(); 
        String name = dv.getNameLabel(); 
        String valueLabel = dv.getValueLabel(); 
        String metaName = dv.getMetaNameForValue(); 
        String hyperlinkUrl = dv.getHyperlinkUrl();
        
        // Construction can throw TypeNotSupportedException, which passes straight to the caller.
        NumericDataValueImpl newDV = new NumericDataValueImpl(id, obj, 
                                                              name, valueLabel, 
                                                              metaName, hyperlinkUrl);
        newDV.setMetaNameForName(dv.getMetaNameForName());
        newDV.setMetaNameForLabel(dv.getMetaNameForLabel());
        newDV.setMetaNameForLink(dv.getMetaNameForLink());

        return newDV;
    }
}
