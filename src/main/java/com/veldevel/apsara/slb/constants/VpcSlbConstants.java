/*
 * Public constants holding fixed string and numeric settings for VPC and SLB calls, shared by any
 * class that needs them.
 */
package com.veldevel.apsara.slb.constants;

public class VpcSlbConstants {
    public static final String VPC_INSTANCE_TYPE = "other";
    public static final Long VPC_RESOURCE_UID = 1000000071L;
    public static final String TUNNEL_TYPE = "singleTunnel";
    public static final String BID = "oceanbase";
    public static final String VPC_PRODUCT_NAME = "vpc-inner";
}
