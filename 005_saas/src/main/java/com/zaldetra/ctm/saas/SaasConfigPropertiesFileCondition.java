/*
 * A Spring condition that matches only when the environment holds a non-empty saas.config.file
 * property. Without it, the configuration class and all its beans are skipped.
 */
package com.zaldetra.ctm.saas;

import org.springframework.context.annotation.Condition;
import org.springframework.context.annotation.ConditionContext;
import org.springframework.core.env.Environment;
import org.springframework.core.type.AnnotatedTypeMetadata;

public class SaasConfigPropertiesFileCondition implements Condition {

    @Override
    public boolean matches(ConditionContext context, AnnotatedTypeMetadata metadata) {
        Environment env = context.getEnvironment();
        return ((null != env) && !isNullOrEmpty(env.getProperty(SaasConfigProperties.SAAS_CONFIG)));
    }

    private boolean isNullOrEmpty(String string) {
        return ((string == null) || string.isEmpty());
    }

}
