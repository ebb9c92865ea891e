/*
 * Turns an untyped value into a StringDataValueImpl, copying its id, value, labels, link and meta
 * names.
 */
package com.ralnoro.bi.dashboard.model;

public class StringTypeHandler implements TypeHandler
{
    public TypedValue resolveDataValueType(UntypedValue dv, DataPoint dp) 
        throws TypeNotSupportedException
    {
        return makeStringDataValue(dv);
    }
    
    /**
     * Being protected, it is reachable from subclasses; dv must be non-null, as its getters are
     * called without a check.
     */
    protected TypedValue makeStringDataValue(UntypedValue dv) 
        throws TypeNotSupportedException
    {
        String id = dv.getId();
        Object obj = dv.getValueObject(); 
        String name = dv.getNameLabel(); 
        String value = dv.getValueLabel(); 
        String metaName = dv.getMetaNameForValue();
        String hyperlinkUrl = dv.getHyperlinkUrl();
        
        // Construction can throw TypeNotSupportedException, which reaches the caller unchanged.
        StringDataValueImpl newDV = new StringDataValueImpl(id, obj, name, value, metaName, hyperlinkUrl);
        newDV.setMetaNameForName(dv.getMetaNameForName());
        newDV.setMetaNameForLabel(dv.getMetaNameForLabel());
        newDV.setMetaNameForLink(dv.getMetaNameForLink());
        
        return newDV;
    }
}
