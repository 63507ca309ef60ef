/*
 * Public mutable holder for one notification's firedate, message, title, picture file, type, id
 * and two colors.
 */
package com.lornevo.extensions.s3eNotifications;

public class NotificationData {
    public long firedate;
    public String message;
    public String bigPictureFile;
    public String title;
    public int notificationType;
    public int notificationId;
    public long colorText;
    public long colorTitle;
}
