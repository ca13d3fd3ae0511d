// 各页面共用：调用应用接口 ToolWeb，并接收应用回调
const T = window.ToolWeb;

function show(text) {
  document.getElementById('log').textContent += text + '\n';
}

function v(id) {
  return document.getElementById(id).value;
}

// 调用 ToolWeb 的方法并返回结果；不在应用内时返回 undefined
function call(name, ...args) {
  if (!T) return undefined;
  try {
    return T[name](...args);
  } catch (e) {
    show(name + ' 出错：' + e);
  }
}

// 按钮用：调用并显示结果
function act(name, ...args) {
  if (!T) return show(name + '：不在应用内，无法调用');
  show(name + '(' + args.join(', ') + ') → ' + call(name, ...args));
}

if (!T) show('提示：未检测到 ToolWeb（不在应用内打开），应用功能不可用。');

// 以下由应用调用
function GetIsAndroid(s) {
  show('平台标识：' + s);
}

function GetJPushRegistrationID(id) {
  show('极光推送注册ID：' + id);
}

function GetWxResult(result, arg) {
  if (result == 'OK') show('微信登录成功，用户信息：' + (T ? call('ApiGetWxUserInfo', arg) : '（不在应用内，无法获取）'));
  else show('微信登录失败或已取消（' + result + '）');
}

function GetPrize(location) {
  show('位置：' + location);
}

function GetScanResult(s) {
  show('扫码结果：' + s);
}
