/*
 * Nested holders for the A/B server's answer, read as
 * getDatas().getInfos855().getCfgs().getSwitch(). No code shown here sets datas, infos855 or cfgs,
 * so any of those levels may be null.
 */
package com.bradetro.battery.entity.model;

/**
 * The A/B server's answer, as far as the notification switch needs it.
 */
public class ABTestResponse {
    private Datas datas;

    public Datas getDatas() {
        return datas;
    }

    public static class Datas {
        private Infos855 infos855;

        public Infos855 getInfos855() {
            return infos855;
        }

        public static class Infos855 {
            private Cfgs cfgs;

            public Cfgs getCfgs() {
                return cfgs;
            }

            public static class Cfgs {
                /**
                 * Named switchValue because "switch" is a Java keyword; the accessors keep the
                 * name "Switch".
                 */
                private String switchValue;

                public String getSwitch() {
                    return switchValue;
                }

                public void setSwitch(String switchValue) {
                    this.switchValue = switchValue;
                }
            }
        }
    }
}
