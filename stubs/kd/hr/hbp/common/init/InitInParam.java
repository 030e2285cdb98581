/* Stand-in for the platform's InitInParam: the input of an initialization run, passed through. */
package kd.hr.hbp.common.init;

public class InitInParam {
}
