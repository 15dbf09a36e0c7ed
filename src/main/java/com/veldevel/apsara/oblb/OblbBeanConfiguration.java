/*
 * Registers one OBLBObjectFactory in the Spring context under the bean name oblbObjectFactory, so
 * other beans can inject it by that name.
 */
package com.veldevel.apsara.oblb;

import com.veldevel.apsara.oblb.ocp.OBLBObjectFactory;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class OblbBeanConfiguration {

    @Bean("oblbObjectFactory")
    public OBLBObjectFactory getOblbObjectFactory() {
        return new OBLBObjectFactory();
    }
}
