/*
 * Registers one SLBObjectFactory bean named slbObjectFactory, built with its no-argument
 * constructor, in the Spring context.
 */
package com.veldevel.apsara.slb;

import com.veldevel.apsara.slb.ocp.SLBObjectFactory;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class SlbBeanConfiguration {

    @Bean("slbObjectFactory")
    public SLBObjectFactory getSlbObjectFactory() {
        return new SLBObjectFactory();
    }

}
