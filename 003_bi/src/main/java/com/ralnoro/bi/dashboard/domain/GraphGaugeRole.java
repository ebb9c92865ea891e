/*
 * Describes a gauge's role in a graph: the gauge id, an alias property and three requirement
 * flags. The defaults differ by flag: the gauge appearance definition and the secondary range
 * property are not required, while the primary range property is. A new instance therefore reports
 * only the primary property as required.
 */
package com.ralnoro.bi.dashboard.domain;

public class GraphGaugeRole extends DomainEntityObject {
    
    private static final long serialVersionUID = 1L;

    private String gaugeId;
    private String aliasProperty;
    private boolean requiresGaugeAppearanceDef = false;
    /**
     * Defaults to true, unlike its two neighbours, so a role built without setting it requires the
     * primary property.
     */
    private boolean requiresPrimaryPropForRange = true;
    private boolean requiresSecondaryPropForRange = false;

    public GraphGaugeRole() {
        super();
    }

    public void setGaugeId(String gaugeId) {
        this.gaugeId = gaugeId;
    }

    public String getGaugeId() {
        return gaugeId;
    }

    public void setAliasProperty(String aliasProperty) {
        this.aliasProperty = aliasProperty;
    }

    public String getAliasProperty() {
        return aliasProperty;
    }
 
    public void setRequiresGaugeAppearanceDef(boolean b) {
        requiresGaugeAppearanceDef = b;
    }

    public boolean getRequiresGaugeAppearanceDef() {
        return requiresGaugeAppearanceDef;
    }

    public void setRequiresPrimaryPropForRange(boolean b) {
        requiresPrimaryPropForRange = b;
    }

    public boolean getRequiresPrimaryPropForRange() {
        return requiresPrimaryPropForRange;
    }
    
    public void setRequiresSecondaryPropForRange(boolean b) {
        requiresSecondaryPropForRange = b;
    }

    public boolean getRequiresSecondaryPropForRange() {
        return requiresSecondaryPropForRange;
    }
}
