/*
 * A Spring condition that matches only when the environment holds a non-empty saas.metrics.file
 * property. It gates the metrics configuration listener bean.
 */
package com.zaldetra.ctm.saas;

import org.springframework.context.annotation.Condition;
import org.springframework.context.annotation.ConditionContext;
import org.springframework.core.env.Environment;
import org.springframework.core.type.AnnotatedTypeMetadata;

public class MetricsConfigPropertiesFileCondition implements Condition {

    @Override
    public boolean matches(ConditionContext context, AnnotatedTypeMetadata metadata) {
        Environment env = context.getEnvironment();
        // A null environment, a missing property or an empty value all give false.
        return ((null != env) && !isNullOrEmpty(env.getProperty(SaasConfigProperties.SAAS_METRICS_CONFIG)));
    }

    private boolean isNullOrEmpty(String string) {
        return ((string == null) || string.isEmpty());
    }

}
