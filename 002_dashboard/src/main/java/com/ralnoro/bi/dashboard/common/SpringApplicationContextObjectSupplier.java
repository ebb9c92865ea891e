/*
 * Supplies Axis2 with service objects by returning the Spring bean named in the service's
 * "springBeanId" parameter. getServiceObject reads and trims that name, takes the shared
 * application context from SpringApplicationContext, and returns the bean, turning any failure on
 * the way into an AxisFault.
 */
package com.ralnoro.bi.dashboard.common;

import org.apache.axis2.AxisFault;
import org.apache.axis2.ServiceObjectSupplier;
import org.apache.axis2.description.AxisService;
import org.apache.axis2.description.Parameter;
import org.apache.axis2.i18n.Messages;
import org.springframework.context.ApplicationContext;

/**
 * Supplier of AXIS2 services spring beans. The bean name is taken from the
 * service's "springBeanId" parameter.
 */
public class SpringApplicationContextObjectSupplier implements ServiceObjectSupplier {

    /**
     * Default constructor.
     */
    public SpringApplicationContextObjectSupplier() {
    }

    /**
     * Get the service object from Spring's service context
     * 
     * @param axisService AxisService access.
     */
    public Object getServiceObject(AxisService axisService) throws AxisFault {
        try {
            Parameter implBeanParam = axisService.getParameter("springBeanId");
            // Trimming strips the whitespace that often surrounds parameter values, so "
            // reportService " resolves the bean "reportService".
            String beanName = ((String) implBeanParam.getValue()).trim();
            if (beanName == null) {
                throw new AxisFault(Messages.getMessage("paramIsNotSpecified", "SERVICE_SPRING_BEANNAME"));
            }
            
            ApplicationContext appContext = SpringApplicationContext.getContext(); 
            if (appContext == null) {
                throw new Exception("Axis2 Can't find Spring's ApplicationContext");
            }

            // The bean is looked up here only to fail with a message naming it; the next line
            // looks it up again to return it.
            if (appContext.getBean(beanName) == null) {
                throw new Exception("Axis2 Can't find Spring Bean: " + beanName);
            }

            return appContext.getBean(beanName);
        } catch (Exception e) {
            // Every exception raised above, including the AxisFault for the unspecified name,
            // reaches Axis2 as an AxisFault.
            throw AxisFault.makeFault(e);
        }
    }

}
