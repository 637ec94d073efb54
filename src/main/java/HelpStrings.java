/**
 * Holds the help screen content as two parallel string arrays in Vietnamese, one of section titles
 * and one of section bodies. The class is final and has only static constants, so callers read the
 * arrays directly by index, and entry i of the titles heads entry i of the texts. Both arrays have
 * six entries, so any section added or removed must be changed in both to keep the indexes paired.
 */
public final class HelpStrings {

    //help
    public static final String[] helpTitles = {"Thông tin", "Biên tập class", "Các phím tắt", "Chỉnh sửa", "Hướng dẫn", "Khác"};
    public static final String[] helpTexts = {
            //help 1
            "Byte Code Editor 1.4.6 Mod By SampleModder\r",
            //help 2
            "Bạn có thể thêm và xóa các method, miền, sửa đổi, tên miền truy cập kiểm soát tên nhân vật và Descriptor, bổ sung, sửa đổi bất thường.\n"
                    + "Chức năng tìm kiếm:\n"
                    + "Thư mục tìm kiếm của tất cả các tập tin class [bao gồm cả thư mục con] class tìm kiếm, tìm kiếm từ các tập tin zip.\n"
                    + "Mã biên tập:\n"
                    + "Về LDC lệnh:\n"
                    + "Hướng dẫn ldc Để thay đổi các thông số, các chỉ dẫn nước kém phát triển để thay thế cho ldc_w (chỉ số rộng). ",
            //help 3
            "Mã chỉnh sửa các phím tắt giao diện\n"
                    + "#: Chuyển sang chế độ đầu vào\n"
                    + "1: Các văn bản được đánh dấu, sao chép văn bản được lựa chọn\n"
                    + "2: Cut\n"
                    + "3: Dán\n"
                    + "4,6: Lên xuống\n"
                    + "5: Byte\n"
                    + "7: Thay thế\n"
                    + "8: Tìm kiếm\n"
                    + "9: Lệnh Mô tả\n"
                    + "Hình chữ T chính: dán [S60]\n"
                    + "Các phím tắt giao diện chỉnh sửa liên tục\n"
                    + "0: Chuyển\n"
                    + "1: Chuyển đến đầu\n"
                    + "2: Google Translate\n"
                    + "3: Bỏ qua đến cùng\n"
                    + "4,6: Lên xuống\n"
                    + "7: Thay thế\n"
                    + "8: Tìm kiếm\n"
                    + "*, #: Bộ lọc",
            //help 4
            "Lọc method: Dành cấu trúc utf8 và int, long, .....\n"
                    + "Chỉ giữ lại một phần utf8 cấu trúc [xong] ",
            //help 5
            "Chương trình không bao gồm tất cả các hướng dẫn JVM, chẳng hạn như goto_w, ret, JSR ...... một số các hướng dẫn trong J2ME xác suất là quá nhỏ, vì vậy tôi không có thể được thêm vào. Về tableswitch, lookupswitch lệnh:\n"
                    + "Như tableswitch Label68 0: Label24 1: Label34 2: Label56 3: Label65 Label68 vị trí của việc thực hiện mặc định của mã này, Tim lượt Nhãn đánh dấu Nhãn trở lại có thể là một số hoặc như LabelX ...... tableswitch, mẫu mã lookupswitch ...\n"
                    + "Hướng dẫn rộng\n"
                    + "Chỉ đạt được rộng: iinc được viết Wide & iinc hình thức này không thể xử lý rộng với các hướng dẫn khác.  ",
            //help 6
            "Đang nhập khẩu và các chức năng xuất khẩu, xuất khẩu các tên tập tin mã để tên class + method chỉ số hậu tố tôi.\n"
                    + "Có quyền xuất khẩu các dòng mã đầu tiên [dòng đầu tiên] đang nhập khẩu bỏ qua.\n"
                    + "vx: \u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0m   "};
}
