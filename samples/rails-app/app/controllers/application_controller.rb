class ApplicationController < ActionController::Base
  abstract!
end
