package com.baijiahulian.common.image;

public final class R {
	public static final class styleable {
		public static final int CircleImageView_border_color = 1;
		public static final int CircleImageView_border_width = 0;
		public static final int CommonImageView_imageScaleType = 1;
		public static final int CommonImageView_imageSrc = 0;
		public static final int GenericDraweeView_actualImageScaleType = 11;
		public static final int GenericDraweeView_backgroundImage = 12;
		public static final int GenericDraweeView_fadeDuration = 0;
		public static final int GenericDraweeView_failureImage = 6;
		public static final int GenericDraweeView_failureImageScaleType = 7;
		public static final int GenericDraweeView_overlayImage = 13;
		public static final int GenericDraweeView_placeholderImage = 2;
		public static final int GenericDraweeView_placeholderImageScaleType = 3;
		public static final int GenericDraweeView_pressedStateOverlayImage = 14;
		public static final int GenericDraweeView_progressBarAutoRotateInterval = 10;
		public static final int GenericDraweeView_progressBarImage = 8;
		public static final int GenericDraweeView_progressBarImageScaleType = 9;
		public static final int GenericDraweeView_retryImage = 4;
		public static final int GenericDraweeView_retryImageScaleType = 5;
		public static final int GenericDraweeView_roundAsCircle = 15;
		public static final int GenericDraweeView_roundBottomLeft = 20;
		public static final int GenericDraweeView_roundBottomRight = 19;
		public static final int GenericDraweeView_roundTopLeft = 17;
		public static final int GenericDraweeView_roundTopRight = 18;
		public static final int GenericDraweeView_roundWithOverlayColor = 21;
		public static final int GenericDraweeView_roundedCornerRadius = 16;
		public static final int GenericDraweeView_roundingBorderColor = 23;
		public static final int GenericDraweeView_roundingBorderWidth = 22;
		public static final int GenericDraweeView_viewAspectRatio = 1;
		public static final int RoundedImageView_riv_border_color = 2;
		public static final int RoundedImageView_riv_border_width = 1;
		public static final int RoundedImageView_riv_corner_radius = 0;
		public static final int[] CircleImageView = {
			0x7f0100b6, 0x7f0100b7
		};
		public static final int[] CommonImageView = {
			0x7f0100c7, 0x7f0100c8
		};
		public static final int[] GenericDraweeView = {
			0x7f010111, 0x7f010112, 0x7f010113, 0x7f010114, 0x7f010115, 0x7f010116,
			0x7f010117, 0x7f010118, 0x7f010119, 0x7f01011a, 0x7f01011b, 0x7f01011c,
			0x7f01011d, 0x7f01011e, 0x7f01011f, 0x7f010120, 0x7f010121, 0x7f010122,
			0x7f010123, 0x7f010124, 0x7f010125, 0x7f010126, 0x7f010127, 0x7f010128
		};
		public static final int[] RoundedImageView = {
			0x7f010165, 0x7f010166, 0x7f010167
		};
	}

	public static final class id {
		public static final int center=0x7f0f0047;
		/** The image is scaled to fit the view, but the aspect ratio is maintained. The image is placed in the center of the view, and the outer regions of the image may be cropped.
		*/
		public static final int centerCrop=0x7f0f0050;
		public static final int centerInside=0x7f0f0051;
		public static final int fitCenter=0x7f0f0052;
		public static final int fitEnd=0x7f0f0053;
		public static final int fitStart=0x7f0f0054;
		public static final int fitXY=0x7f0f0055;
		
		public static final int focusCrop= 0x7f0f0087;
		public static final int none=0x7f0f0039;
		
	}

	public static final class attr {
		/**
	 * The desired scale type for the actual image.
	 * <p>
	 * If this attribute is set, it will override general <code>scaleType</code> for the actual image.
	 */
	public static final int actualImageScaleType=0x7f01011c;
	/**
	 * A drawable to be used as background for the view.
	 * <p>
	 * The background will be displayed under the hierarchy, and therefore a view could not enlarge the drawable hierarchy.
	 * To make the background draw only in empty places, it is best to add a transparent <code>fadeDrawable</code> to the hierarchy.
	 */
	public static final int backgroundImage=0x7f01011d;
	/**
	 * CircleImageView1 border color
	 */
	public static final int border_color=0x7f0100b7;
	/** CircleImageView1 border width
	*/
	public static final int border_width=0x7f0100b6;
	/** The duration of the fade-in animation in milliseconds.
	*/
	public static final int fadeDuration=0x7f010111;
	/** The desired drawable to be used as the failure placeholder. If this value is not set, the image will not be displayed in case of errors.
	*/
	public static final int failureImage=0x7f010117;
	/** The desired scale type for the failure placeholder.
	*/
	public static final int failureImageScaleType=0x7f010118;
	public static final int imageScaleType=0x7f0100c8;
	/** The desired drawable to be displayed by the ImageView.
	*/
	public static final int imageSrc=0x7f0100c7;
	/** The desired drawable to be used as an overlay.
	*/
	public static final int overlayImage=0x7f01011e;
	/** The desired drawable to be used as the placeholder. If this value is not set, no placeholder will be displayed until either the final image or failure image will be set.
	*/
	public static final int placeholderImage=0x7f010113;
	/** The desired scale type for the placeholder.
	*/
	public static final int placeholderImageScaleType=0x7f010114;
	/** The desired overlay image for the state "pressed".
	*/
	public static final int pressedStateOverlayImage=0x7f01011f;
	public static final int progressBarAutoRotateInterval=0x7f01011b;
	/**
	 * The desired drawable to be used for progress bar drawable.
	 * <p>
	 * Handy to display custom progress bars.
	 * Generally, Keep in mind that the width/height of this drawable will be considered to define the width/height of the
	 * view.
	 * Therefore to display the progress bar with same size use width/height filled in this attribute.
	 */
	public static final int progressBarImage=0x7f010119;
	/** The desired scale type for the progressBarDrawable image.
	*/
	public static final int progressBarImageScaleType=0x7f01011a;
	/**
	 * The desired drawable to be used as the retry placeholder after a user requests a retry.
	 * <p/>
	 * If not set, the placeholder is used if set, otherwise failure image.
	 */
	public static final int retryImage=0x7f010115;
	/**
	 * The desired scale type for the retry placeholder after the user requests a retry.
	 * <p/>
	 * If not set, the one for the placeholder is used if set, otherwise failure image scale type.
	 */
	public static final int retryImageScaleType=0x7f010116;
	public static final int riv_border_color=0x7f010167;
	public static final int riv_border_width=0x7f010166;
	public static final int riv_corner_radius=0x7f010165;
	/** Whether the view should be round.
	*/
	public static final int roundAsCircle=0x7f010120;
	/** The radius used for the bottom left rounded corner.
	*/
	public static final int roundBottomLeft=0x7f010125;
	/** The radius used for the bottom right rounded corner.
	*/
	public static final int roundBottomRight=0x7f010124;
	/** The radius used for the top left rounded corner.
	*/
	public static final int roundTopLeft=0x7f010122;
	/** The radius used for the top right rounded corner.
	*/
	public static final int roundTopRight=0x7f010123;
	/** Set the color of the overlay which is used to fill the background of the rounded corners for opaque rounded corners.
	 */
	public static final int roundWithOverlayColor=0x7f010126;
	/** The radius used for the rounded corners.
	*/
	public static final int roundedCornerRadius=0x7f010121;
	/** Set rounding border color.
	*/
	public static final int roundingBorderColor=0x7f010128;
	/** Set rounding border width.
	*/
	public static final int roundingBorderWidth=0x7f010127;
	/** Width:height ratio for the view.
	*/
	public static final int viewAspectRatio=0x7f010112;
	}
}
