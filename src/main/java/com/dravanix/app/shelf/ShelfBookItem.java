package com.dravanix.app.shelf;

/** An object that the camera can view. */
public abstract class ShelfBookItem {
	String key;
	float color[];
	float scale;
	float[] modelMatrix;
    public BoundingShape hitShape;
    
    
	public ShelfBookItem() {
		modelMatrix = new float[16];
		color = new float[] { 1.0f, 1.0f, 1.0f, 1.0f };
		scale = 1.0f;
	}
	
    /**
     * Sets the key used to identify this item.
     *
     * @param key the item key
     */
    public void setKey(String key) {
        this.key = key;
    }
    
    
    /**
     * Marks the sprite as highlighted (green color, slightly enlarged)
     * or restores its normal color and size.
     * 
     * @param highlighted true to highlight
     */
	public void setHighlighted(boolean highlighted) {
		if(highlighted) {
			color = new float[] { 0.f, 1.0f, 0.f, 1.0f }; 
			scale = 1.03f;
		}
		else {
			color = new float[] { 1.f, 1.0f, 1.0f, 1.0f }; 
			scale = 1.0f;
		}
	}
	
	/**
	 * 返回经过模型矩阵变换后的boundingshape.
	 */
	public BoundingShape getHitShape() {
		// hitShape must be set. The shape is transformed by the last captured model matrix.
		return hitShape.transform(modelMatrix);
	}
	
	/**
	 * Call this while the item's transform is on MatrixStack, so hit tests match where the item
	 * was drawn.
	 */
	public void captureModelMatrix() {
		for(int i=0; i<16; i++)
			modelMatrix[i] = MatrixStack.getMatrix()[i];
	}
}
