/*
 * Holds a drawing tool's settings, including the x and y offsets added to every board-relative
 * touch point. The constructor is private, so instances come only from Builder or copy.
 */
package com.alderia.ezscreenshot.drawingmethod;

public class MethodConfig {
    public float x = 0;
    public float y = 0;
    public int color = 0;
    public int fill_color = 0;
    public int line_width = 10;
    public int style = 0;
    public String text = "";
    
    /**
     * Both default to true. DrawRectangle draws nothing when both are false.
     */
    public boolean bFill = true;
    public boolean bStroke = true;
    
    private MethodConfig() {}

    /**
     * Field-by-field copy. text shares the same String, which is immutable.
     */
    public MethodConfig copy() {
        MethodConfig copy = new MethodConfig();
        copy.color = this.color;
        copy.fill_color = this.fill_color;
        copy.line_width = this.line_width;
        copy.style = this.style;
        copy.text = this.text; 
        copy.x = this.x;
        copy.y = this.y;
        copy.bFill = this.bFill;
        copy.bStroke = this.bStroke;
        return copy;
    }
    
    
    public static class Builder {
        MethodConfig cfg = new MethodConfig();
        
        public Builder setColor(int v) {
            cfg.color = v;
            return this;
        }
        public Builder setFillColor(int v) {
            cfg.fill_color = v;
            return this;
        }
        public Builder setLineWidth(int v) {
            cfg.line_width = v;
            return this;
        }
        public Builder setStyle(int v) {
            cfg.style = v;
            return this;
        }
        public Builder setText(String v) {
            cfg.text = v;
            return this;
        }
        public Builder setX(float x) {
            cfg.x = x;
            return this;
        }
        public Builder setY(float y) {
            cfg.y = y;
            return this;
        }
        
        /**
         * Returns the builder's own instance, so setters called after build still change it.
         * DrawingMethod copies it on construction.
         */
        public MethodConfig build() {
            return cfg;
        }
    }

}
