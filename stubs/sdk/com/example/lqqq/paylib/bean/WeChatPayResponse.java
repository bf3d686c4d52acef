// Stand-in for the pay library (com.example.lqqq.paylib.bean.WeChatPayResponse): the WeChat Pay order the
// page passes in (Gson-parsed). The app reads none of its fields.
package com.example.lqqq.paylib.bean;

public class WeChatPayResponse {
}
