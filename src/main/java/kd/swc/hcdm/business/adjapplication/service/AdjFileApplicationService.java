package kd.swc.hcdm.business.adjapplication.service;

/**
 * 定调薪档案应用服务，通过DomainFactory获取
 */
public class AdjFileApplicationService {
}
